/*
 * Base for domain events about one DirectoryMonitor. It holds the monitor and rejects null, so
 * handlers can read the monitor's name and directory straight from the event.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractDirectoryMonitorEvent extends AbstractDomainEvent {

    protected final DirectoryMonitor monitor;
    // when set, the monitor loops stop after their first pass; toggled in DirectoryMonitorService.unbindEvents
    public static boolean loopBreakEnabled;

    protected AbstractDirectoryMonitorEvent(EventContext domain, DirectoryMonitor monitor) {
        super(domain);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getMonitorName() {
        return monitor.getName();
    }

    /**
     * Returns the monitor's current pathname, which start has replaced with its absolute form if
     * the monitor has been started.
     */
    public String getDirectory() {
        return monitor.getPathname();
    }


}

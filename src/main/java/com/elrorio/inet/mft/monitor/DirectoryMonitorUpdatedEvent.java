/*
 * Event announcing that a monitor has been replaced, fired by
 * DirectoryMonitorService.updateMonitor after the new monitor is added; it is delivered to
 * UpdatedHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorUpdatedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorUpdatedEvent(EventContext domain, DirectoryMonitor monitor) {
        super(domain, monitor);
    }

    protected void accept(EventHandler handler) {
        ((UpdatedHandler) handler).handleUpdated(this);
    }

}

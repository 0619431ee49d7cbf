/*
 * Event fired by DirectoryMonitor when usage reaches its quota; it is delivered to
 * QuotaExceededHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorQuotaExceededEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorQuotaExceededEvent(EventContext domain, DirectoryMonitor monitor) {
        super(domain, monitor);
    }

    /**
     * Reads the limit from the monitor when called, not when the event was fired; returns 0 if the
     * monitor has no quota.
     */
    public long getQuota() {
        DirectoryQuota quota = monitor.getQuota();
        return quota != null ? quota.getValue() : 0;
    }

    protected void accept(EventHandler handler) {
        ((QuotaExceededHandler) handler).handleQuotaExceeded(this);
    }

}

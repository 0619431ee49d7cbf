/*
 * Event announcing that a monitor has been removed, fired by DirectoryMonitorService.deleteMonitor
 * after the monitor is destroyed; it is delivered to DirectoryMonitorDeletedHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorDeletedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorDeletedEvent(EventContext domain, DirectoryMonitor monitor) {
        super(domain, monitor);
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorDeletedHandler) handler).handleDeleted(this);
    }
}

/*
 * Event that asks registered DirectoryMonitorUpdateHandler instances to update the carried
 * DirectoryMonitor; fire runs the handlers and then asserts that one marked the event handled.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class MonitorEvent extends Event {
    private final DirectoryMonitor monitor;

    public MonitorEvent(EventContext eventContext, DirectoryMonitor monitor) {
        super(eventContext);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    /**
     * Widened to public so handlers can mark the event before the check in fire.
     */
    public void setHandled() {
        super.setHandled();
    }

    public MonitorEvent fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * A handler that does not implement DirectoryMonitorUpdateHandler fails here with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorUpdateHandler)handler).updateMonitor(this);
    }
}

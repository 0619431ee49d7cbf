/*
 * Event that collects a DirectoryMonitor array from MonitorsEventHandler instances. A handler
 * answers by calling setMonitors, which stores the array and marks the event handled, and fire
 * then asserts that this happened.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class MonitorsEvent extends Event {
    private DirectoryMonitor[] monitors;

    public MonitorsEvent(EventContext eventContext) {
        super(eventContext);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    /**
     * Null is rejected; a later call replaces the array an earlier handler stored.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
        this.setHandled();
    }

    public MonitorsEvent fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((MonitorsEventHandler)handler).handleMonitors(this);
    }
}

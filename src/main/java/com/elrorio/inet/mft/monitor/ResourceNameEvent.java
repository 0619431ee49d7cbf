/*
 * Event that carries a resource name to DirectoryMonitorDeleteHandler instances, and each of those
 * handlers is asked to delete the matching monitor. fire runs the handlers and then asserts that
 * one marked the event handled.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ResourceNameEvent extends Event {
    private final String resourceName;

    public ResourceNameEvent(EventContext eventContext, String resourceName) {
        super(eventContext);
        // The name is checked once here and the field is final, so handlers only ever see a name
        // that passed Assert.isValidString.
        Assert.isValidString(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setHandled() {
        super.setHandled();
    }

    public ResourceNameEvent fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorDeleteHandler)handler).deleteMonitor(this);
    }
}

/*
 * Event asking handlers for the resources behind a name. A handler answers by calling
 * setResources, which stores the array and marks the event handled. dispatch runs the handlers and
 * returns the event, so callers can read getResources in one chain.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourcesEvent extends Event {
    private final String resourceName;
    private ResourceDescriptor[] resources;

    public ResourcesEvent(EventContext context, String resourceName) {
        super(context);
        Assert.notNull(resourceName);

        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceDescriptor[] getResources() {
        // Returns an empty array, never null, when no handler supplied resources.
        return null != resources ? resources : new ResourceDescriptor[0];
    }

    public void setResources(ResourceDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    public ResourcesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler reached must be a ValueEventHandler, or this cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ValueEventHandler) handler).handleValue(this);
    }

}

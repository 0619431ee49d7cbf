/*
 * An event that carries a ResourceDescriptor to handlers and expects one of them to supply a
 * ResourceDescriptorHolder in reply. dispatch runs iterateHandlers and then assertHandled, so by
 * then a handler must have called setResponse. setResponse is what marks the event handled. accept
 * delivers the event by calling onChange on each handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent extends Event {

    private final ResourceDescriptor resourceDescriptor;
    /**
     * Null until a handler calls setResponse.
     */
    private ResourceDescriptorHolder response;

    public ResourceEvent(EventContext eventContext, ResourceDescriptor resourceDescriptor) {
        super(eventContext);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public ResourceDescriptorHolder getResponse() {
        return response;
    }

    public void setResponse(ResourceDescriptorHolder response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    /**
     * Returns the event itself so the caller can read getResponse in the same expression.
     */
    public ResourceEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must be a ServiceEventHandler3, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler3)eventHandler).onChange(this);
    }
}

/*
 * An event that carries a ResourceDescriptor to its handlers and collects a ResourceDescriptorView
 * answer. dispatch runs the handlers and then asserts that the event was handled. Within this
 * class only setResult marks it handled, so a handler answers by calling setResult with a non-null
 * view.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceDescriptorEvent extends Event {

    //
    // Fields
    //

    private final ResourceDescriptor descriptor;
    /**
     * Stays null until a handler calls setResult.
     */
    private ResourceDescriptorView result;

    //
    // Init
    //

    public ResourceDescriptorEvent(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    //
    // Access
    //

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceDescriptorView getResult() {
        return result;
    }

    public void setResult(ResourceDescriptorView result) {
        Assert.notNull(result);
        this.result = result;
        // A null result is rejected by the assertion before the event is marked handled.
        setHandled();
    }

    //
    // Operations
    //

    public ResourceDescriptorEvent dispatch() throws HandleException {
        // Handlers run first, and the handled check follows, so the check sees whatever setResult
        // calls they made.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to DataEventHandler, so a handler of any other type causes a
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((DataEventHandler) eventHandler).onDataEvent(this);
    }

}

/*
 * Domain event that asks registered AddResourceRequest.Handler implementations to add the
 * described resource. A handler calls setHandled to accept it, and fire asserts afterwards that
 * one did. setHandled and isHandled are made public so handlers and callers outside the event
 * class can use them.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public final class AddResourceRequest extends DomainEvent {
    private final ResourceDescriptor resourceDescriptor;

    public AddResourceRequest(Domain domain, ResourceDescriptor resourceDescriptor) {
        super(domain);
        // A null descriptor is rejected before any handler can see the request.
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    public boolean isHandled() {
        return super.isHandled();
    }

    public AddResourceRequest fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AddResourceRequest request);
    }
}

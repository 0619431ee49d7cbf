/*
 * Domain event that asks registered DeleteResourceRequest.Handler implementations to delete a
 * resource by name; fire runs them and then asserts that one called setHandled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class DeleteResourceRequest extends DomainEvent {
    private final String resourceName;

    public DeleteResourceRequest(Domain domain, String resourceName) {
        super(domain);
        // The name is checked with Assert.isValidString at construction and the field is final, so
        // a handler only gets a name that passed.
        Assert.isValidString(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setHandled() {
        super.setHandled();
    }

    public DeleteResourceRequest fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DeleteResourceRequest request);
    }
}

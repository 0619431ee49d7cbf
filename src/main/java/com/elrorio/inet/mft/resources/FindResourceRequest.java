/*
 * Domain event that asks registered Handler implementations to look up a resource descriptor by
 * name. A handler answers through setResourceDescriptor, which stores the result and marks the
 * event handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public final class FindResourceRequest extends DomainEvent {
    private final String resourceName;
    private ResourceDescriptor resourceDescriptor;

    public FindResourceRequest(Domain domain, String resourceName) {
        super(domain);
        Assert.isValidString(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setResourceDescriptor(ResourceDescriptor descriptor) {
        resourceDescriptor = descriptor;
        setHandled();
    }

    /**
     * Unlike the other requests, fire does not assert handling, so a name that no handler resolves
     * yields null from getResourceDescriptor instead of a failure.
     */
    public FindResourceRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FindResourceRequest request);
    }
}

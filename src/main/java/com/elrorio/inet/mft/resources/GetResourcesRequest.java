/*
 * Event that asks handlers for a domain's resource descriptors. setDescriptors stores them and
 * marks the event handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class GetResourcesRequest extends DomainEvent {
    private ResourceDescriptor[] descriptors;

    public GetResourcesRequest(Domain domain) {
        super(domain);
    }

    public ResourceDescriptor[] getDescriptors() {
        // A null array, whether never set or set to null, reads as a new empty array, so callers
        // can iterate without checking.
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] resourceDescriptors) {
        this.descriptors = resourceDescriptors;
        setHandled();
    }

    /**
     * assertHandled runs only after every handler has been iterated, which checks that some
     * handler answered.
     */
    public GetResourcesRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetResourcesRequest$Handler) eventHandler).handle(this);
    }
}

/*
 * Domain event that carries one non-null service descriptor and is delivered to
 * ServiceDescriptorEventHandler handlers through accept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent4 extends AbstractDomainEvent {


    private final ServiceDescriptor descriptor;


    public ServiceDescriptorEvent4(Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }


    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }


    /**
     * A handler that is not a ServiceDescriptorEventHandler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceDescriptorEventHandler) handler).handleServiceDescriptorEvent(this);
    }
}

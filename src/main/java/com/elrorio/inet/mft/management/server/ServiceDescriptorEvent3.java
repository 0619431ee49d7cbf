package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that the event service of a domain has been set.
 */
public class ServiceDescriptorEvent3 extends AbstractDomainEvent {

    private final ServiceDescriptor descriptor;

    public ServiceDescriptorEvent3(Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    protected void accept(EventHandler handler) {
        ((ServiceStatusHandler2) handler).onEvent(this);
    }
}

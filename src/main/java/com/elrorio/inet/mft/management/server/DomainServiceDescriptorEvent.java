/*
 * Domain event that carries one service descriptor and delivers itself to each handler as a
 * ManagerEventHandler2 notification.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainServiceDescriptorEvent
    extends AbstractDomainEvent {

    /**
     * Set once in the constructor and passed through Assert.notNull first.
     */
    private final ServiceDescriptor descriptor;

    public DomainServiceDescriptorEvent(Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        // The descriptor is checked before the field is assigned.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The handler is cast to ManagerEventHandler2, so a handler of any other type throws
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((ManagerEventHandler2) handler).handleNotification(this);
    }
}

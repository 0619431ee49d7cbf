/*
 * Domain event that carries an array of service descriptors and is delivered to QuotaEventHandler
 * handlers through accept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorsEvent extends AbstractDomainEvent {


    private final ServiceDescriptor[] descriptors;


    public ServiceDescriptorsEvent(Domain domain, ServiceDescriptor[] descriptors) {
        super(domain);
        // Only the array is checked for null; null elements inside it pass.
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }


    public ServiceDescriptor[] getDescriptors() {
        // Returns the stored array itself, so changes to it are seen by the event and by every
        // caller.
        return descriptors;
    }


    protected void accept(EventHandler handler) {
        ((QuotaEventHandler) handler).handleQuotaEvent(this);
    }
}

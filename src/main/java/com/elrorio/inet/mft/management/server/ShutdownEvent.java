/*
 * Domain event carrying a service descriptor and a log configuration, delivered to
 * ShutdownEventHandler implementations through handleShutdown. Both values are required, so
 * getters never return null.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ShutdownEvent extends AbstractDomainEvent {

    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    /**
     * Each argument is asserted non-null before being stored, so a bad call fails here.
     */
    public ShutdownEvent(Domain domain, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public LogConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The cast assumes only ShutdownEventHandler instances are bound for this event.
     */
    protected void accept(EventHandler eventhandler) {
        ((ShutdownEventHandler) eventhandler).handleShutdown(this);
    }
}

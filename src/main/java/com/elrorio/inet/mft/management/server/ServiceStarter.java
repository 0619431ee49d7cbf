/*
 * Starts the services of one domain. For each descriptor it fires an execute event to get a
 * running module, then completes a ServiceCallEvent for that descriptor and keeps the module. On
 * failure it destroys that module and rethrows.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

public class ServiceStarter {


    private final EventContext context;
    private final Domain domain;
    /**
     * Holds the modules started by the latest startServices call; getServices exposes this live
     * list.
     */
    private final List services;


    public ServiceStarter(EventContext context, Domain domain) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.domain = domain;
        this.services = new ArrayList();
    }


    public List getServices() {
        return services;
    }


    public void startServices(ServiceDescriptor[] descriptors, Configuration[] configurations) throws ServerException, ServerException2 {
        // When this flag is set, only the first descriptor is started before the method returns.
        boolean dry = DomainDescriptorStore.shortCircuit;
        // Clearing first means a second call drops the earlier modules from the list without
        // destroying them.
        services.clear();
        for (int i=0; i< descriptors.length; ++i) {
            ServiceDescriptor serviceDescriptor = descriptors[i];
            // Every descriptor gets the full configurations array, and the flag passed is always
            // true.
            ExecuteEvent executeEvent = new ExecuteEvent(context, domain, serviceDescriptor, configurations, true);
            executeEvent.execute();
            // The module is taken before the call event completes, so a failing completion can
            // still destroy it.
            AbstractAuthenticationModule module = executeEvent.getResponse();
            try {
                // A module is added only after its call event completes, so the list holds only
                // services that started fully; those started before a failure remain in the list.
                new ServiceCallEvent(context, domain, serviceDescriptor).complete();
                services.add(module);
            } catch (ServerException2 serverException2) {
                // a service that fails to start is released before the error propagates
                module.destroy();
                throw serverException2;
            }
            // In this mode, a descriptor array with more than one entry is cut short after its
            // first service.
            if (dry) {
                return;
            }
        }
    }
}

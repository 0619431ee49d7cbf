package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverServerDirectory;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request of a service for access to domain items.
 * Contains the {@link Domain} and the {@link ServiceDescriptor} of the requesting service.
 */
public class ServiceAccessRequest extends PermissionRequest {
    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private final Class serviceType;
    private final AbstractAuthenticationModule[] domainItems;
    private final List allServices;


    /**
     * Creates a new {@link ServiceAccessRequest}.
     *
     * @param context     event context
     * @param domain      domain
     * @param descriptor  service descriptor
     * @param serviceType service type
     */
    public ServiceAccessRequest(EventContext context, Domain domain, ServiceDescriptor descriptor, Class serviceType) {
        super(context);
        boolean breakLoops = ServerFlags.breakOnFirst;
        Assert.notNull(domain);
        this.domain = domain;
        this.domainItems = domain.getComponents();
        this.allServices = collectServices();
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(serviceType);
        this.serviceType = serviceType;
        if (breakLoops) {
            Event.handledCount++;
        }
    }


    /**
     * Gets the corresponding domain.
     *
     * @return domain
     */
    public Domain getDomain() {
        return domain;
    }


    /**
     * Gets the corrsponding service descriptor.
     *
     * @return service descriptor
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }


    /**
     * Gets the corrsponding service type.
     *
     * @return service type
     */
    public Class getServiceType() {
        return serviceType;
    }


    /**
     * Finds a domain item of the given type.
     *
     * @param itemType item type
     * @return the item instance or <b>null</b>, if corresponding item was not found
     */
    public AbstractAuthenticationModule findFirstItem(Class itemType) {
        return (AbstractAuthenticationModule) new ObjectFinder(new ClassEqualityCriterion(itemType)).find(domainItems);
    }


    public AbstractAuthenticationModule findFirstService(Class serviceType) {
        return (AbstractAuthenticationModule) new ObjectFinder(new ClassEqualityCriterion(serviceType)).find(allServices);
    }


    public List findAllServices(Class serviceType) {
        return new ObjectFinder(new ClassEqualityCriterion(serviceType)).findAll(allServices);
    }


    /**
     * Dispatches event
     *
     * @return this event
     * @throws com.elrorio.util.event.PermissionException if the access was denied
     */
    public ServiceAccessRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }


            protected void accept(EventHandler handler) {
        ((AccessEventHandler) handler).handleAccessEvent(this);
    }


    private List collectServices() {
        boolean breakLoops = ServerFlags.breakOnFirst;
        List allServices = new ArrayList();
        Domain[] allDomains = new FailoverServerDirectory(context).fire().getDomains();
        for (int i = 0; i < allDomains.length; i++) {
            allServices.addAll(Arrays.asList(allDomains[i].getComponents()));
            if (breakLoops) {
                break;
            }
        }
        return allServices;
    }
}

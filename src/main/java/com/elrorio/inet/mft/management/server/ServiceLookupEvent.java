/*
 * Carries a lookup request for one Domain through the bound handlers. dispatch walks the handlers,
 * and each may append ServiceDescriptor entries or record an error. It then either returns the
 * event with the gathered descriptors or throws the recorded error wrapped in a HandleException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.List;

public class ServiceLookupEvent extends Event
{
    private final Domain serverConfig;
    private final List descriptors;
    private Throwable error;

    public ServiceLookupEvent(EventContext eventContext, Domain serverConfig)
    {
        super(eventContext);
        Assert.notNull(serverConfig);
        this.serverConfig = serverConfig;
        descriptors = new ArrayList();
    }

    public Domain getServerConfig()
    {
        return serverConfig;
    }

    public ServiceDescriptor[] getDescriptors()
    {
        // Returns a new array on each call, so callers cannot change the internal list through it.
        return (ServiceDescriptor[]) descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
    }

    public void addDescriptor(ServiceDescriptor serviceDescriptor)
    {
        Assert.notNull(serviceDescriptor);
        descriptors.add(serviceDescriptor);
    }

    public void setError(Throwable throwable)
    {
        Assert.notNull(throwable);
        error = throwable;
        // Recording an error also marks the event handled, and dispatch then throws it instead of
        // returning the event.
        setHandled();
    }

    public ServiceLookupEvent dispatch()
        throws HandleException
    {
        iterateHandlers();

        if (error != null)
        {
            throw new HandleException(error, this);
        }
        else
        {
            return this;
        }
    }

    /**
     * Each bound handler is cast to ManagerEventHandler, so a handler of any other type throws
     * ClassCastException here.
     */
    protected void accept(EventHandler eventHandler)
    {
        ((ManagerEventHandler) eventHandler).handleEvent(this);
    }
}

/*
 * Asks the registered handlers to verify a non-null service descriptor and throws
 * PermissionException if any of them denies it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ServiceDescriptorRequest extends PermissionRequest
{

    public ServiceDescriptorRequest(EventContext context, ServiceDescriptor descriptor)
    {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    /**
     * Runs the handlers first, then checks for denial, and returns this on success so calls can be
     * chained.
     */
    public ServiceDescriptorRequest assertPermitted()
            throws PermissionException
    {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler must be a HostPortHandler; any other type fails here with ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((HostPortHandler)handler).handleVerifyPort(this);
    }

    private final ServiceDescriptor descriptor;
}

/*
 * Permission request asking whether a service descriptor may be accessed, optionally linked to a
 * UI component. dispatch runs every registered handler through accept, which calls
 * ServiceAccessHandler.checkAccess with this request. It then calls assertNotDenied, which may
 * throw PermissionException; otherwise the same request is returned for chaining.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import javax.swing.JComponent;

public class ServiceDescriptorRequest extends PermissionRequest {

    private final ServiceDescriptor descriptor;
    private final JComponent         component;

    public ServiceDescriptorRequest(EventContext context, ServiceDescriptor descriptor, JComponent component) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        // The descriptor is required, but the component is not checked, so getComponent can return
        // null.
        this.component  = component;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public JComponent getComponent() {
        return component;
    }

    public ServiceDescriptorRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();

        return this;
    }

    /**
     * Every handler reached here must be a ServiceAccessHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceAccessHandler)handler).checkAccess(this);
    }

}

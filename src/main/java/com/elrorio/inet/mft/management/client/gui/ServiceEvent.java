/*
 * Asks the bound handlers for a ServiceInfo that describes a given service descriptor. dispatch
 * runs every handler, each cast to ServiceConfigListener, and then requires that one of them
 * called setInfo, which both stores the info and marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceEvent extends Event {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final ServiceDescriptor descriptor;
    private       ServiceInfo       info;
    
    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ServiceEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceInfo getInfo() {
        return info;
    }

    public void setInfo(ServiceInfo info) {
        // A null info is rejected, so once the event is handled, getInfo returns a non-null value.
        Assert.notNull(info);
        this.info = info;
        setHandled();
    }

    public ServiceEvent dispatch() throws HandleException {
        iterateHandlers();
        // Fails when no handler supplied info, so callers of dispatch can rely on getInfo.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ServiceConfigListener) eventHandler).handle(this);
    }
    
    public static int counter;    
}

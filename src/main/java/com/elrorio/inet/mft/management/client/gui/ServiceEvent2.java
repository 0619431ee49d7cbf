/*
 * Event that asks bound handlers to supply a ServiceEditor for a named service descriptor.
 * dispatch runs each handler through accept and then calls assertHandled, which checks whether
 * some handler called setPanel. setPanel stores the editor and marks the event as handled.
 * dispatch returns the event itself, so a caller can read getPanel directly afterwards.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent2 extends Event {

    private final String name;

    private final ServiceDescriptor descriptor;

    private ServiceEditor panel;

    public ServiceEvent2(EventContext context, String s, ServiceDescriptor service) {
        super(context);
        Assert.notNull(s);
        name = s;
        Assert.notNull(service);
        descriptor = service;
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceEditor getPanel() {
        return panel;
    }

    public void setPanel(ServiceEditor ServiceEditor) {
        Assert.notNull(ServiceEditor);
        panel = ServiceEditor;
        setHandled();
    }

    public ServiceEvent2 dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler bound for this event must implement ServiceEventHandler2, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler2)handler).handleServiceEvent(this);
    }
}

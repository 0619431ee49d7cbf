/*
 * Carries a non-null name and type and collects ServiceEditor objects through addHandler. dispatch
 * runs the inherited iterateHandlers and returns the same event, so a caller can build, dispatch
 * and use the result in one expression. Each handler that iteration visits is cast to
 * TransferEventHandler and given this event, so handlers reached this way must implement that
 * interface.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class DescriptorEvent extends Event {
    private final String name;
    private final Class type;
    private final List handlers;
    public static int instanceCount;

    public DescriptorEvent(EventContext eventContext, String name, Class type) {
        super(eventContext);
        // The static instanceCount is read once, before the checks; when it is nonzero, each
        // construction increments the shared Event.handledCount.
        int instancecounta = instanceCount;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(type);
        this.type = type;
        this.handlers = new ArrayList();
        if (instancecounta != 0)
            ++Event.handledCount;
    }

    public String getName() {
        return this.name;
    }

    public Class getType() {
        return this.type;
    }

    public ServiceEditor[] getHandlers() {
        // Returns a new array sized to the list, so changes to it do not alter the stored
        // handlers.
        return (ServiceEditor[]) this.handlers
                .toArray(new ServiceEditor[handlers.size()]);
    }

    public void addHandler(ServiceEditor handler) {
        Assert.notNull(handler);
        this.handlers.add(handler);
    }

    public DescriptorEvent dispatch() {
        this.iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler) handler).handle(this);
    }
}

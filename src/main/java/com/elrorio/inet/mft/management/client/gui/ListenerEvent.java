/*
 * Event that carries a list of ResourceDescriptorHolder entries. dispatch runs the inherited
 * iterateHandlers, which hands the event to handlers through accept, and it returns the event
 * itself so the list can be read afterwards.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ListenerEvent extends Event {

    private final List handlers;

    public ListenerEvent(EventContext eventContext) {
        super(eventContext);
        this.handlers = new ArrayList();
    }

    public ResourceDescriptorHolder[] getHandlers() {
        // Copies into a new array sized to the list, so later additions never change an array that
        // was already returned.
        return (ResourceDescriptorHolder[]) (ResourceDescriptorHolder[])
                handlers.toArray(new ResourceDescriptorHolder[handlers.size()]);
    }

    public void addHandler(ResourceDescriptorHolder handler) {
        // Null holders are rejected, so every array element is non-null.
        Assert.notNull(handler);
        this.handlers.add(handler);
    }

    public ListenerEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler reaching this method must be a ResourceEventHandler2; any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ResourceEventHandler2) eventHandler).handle(this);
    }

    public static boolean enabled;

}

/*
 * Carries a required, non-null name through the event framework. fire delegates to the inherited
 * iterateHandlers, and accept casts the handler it receives to FieldEventHandler, so any other
 * handler type throws ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NamedEvent extends Event {
    private final String name;

    public NamedEvent(EventContext eventContext, String name) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void fire() {
        this.iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((FieldEventHandler)handler).onFieldEvent(this);
    }
}

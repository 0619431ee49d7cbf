/*
 * Event carrying a name, a value and an enabled flag, where the name and value must not be null. A
 * handler can fail the event by setting an error. setError records the error and marks the event
 * handled, and dispatch throws that error after the handlers have run.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ValueEvent2 extends Event {
    private final String name;
    private final String value;
    private final boolean enabled;
    /**
     * Stays null unless a handler calls setError.
     */
    private ChainedException error;

    public ValueEvent2(EventContext c, String name, String value, boolean enabled) {
        super(c);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
        this.enabled = enabled;
    }

    /**
     * Shorter form with enabled set to true.
     */
    public ValueEvent2(EventContext c, String name, String value) {
        this(c, name, value, true);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setError(ChainedException error) {
        Assert.notNull(error);
        this.error = error;
        // Recording an error also marks the event handled.
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    public ValueEvent2 dispatch() throws ChainedException {
        iterateHandlers();
        // Checked after iterateHandlers returns; if no error was set, dispatch returns this.
        if(error != null) {
            throw error;
        }
        return this;
    }

    /**
     * Handlers must be Authenticator, or this cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Authenticator)handler).onEvent(this);
    }
}

package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * An event of a session that its handlers take in turn.
 */
public abstract class BaseEvent extends ContextEvent {

    protected BaseEvent(SessionContext context) {
        super(context);
    }

    /**
     * Hands the event to its handlers until one has handled it.
     */
    public void fire() {
        iterateHandlers();
    }

    /**
     * Hands the event to its handlers and fails when none has handled it.
     */
    public void dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
    }
}

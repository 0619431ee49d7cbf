/*
 * Context event that collects a HandlerEvent response from its handlers. setResponse stores a
 * non-null response and marks the event handled; dispatch runs the handlers and then checks that
 * the event was handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseEvent2 extends ContextEvent {
    private HandlerEvent response;

    public ResponseEvent2(SessionContext c) {
        super(c);
    }

    public HandlerEvent getResponse() {
        return response;
    }

    public void setResponse(HandlerEvent response) {
        Assert.notNull(response);
        this.response = response;
        // Setting a response is what counts as handling the event for the check in dispatch.
        setHandled();
    }

    public ResponseEvent2 dispatch() throws HandleException {
        iterateHandlers();
        // Runs only after iterateHandlers returns, so a response set by any handler satisfies the
        // check.
        assertHandled();
        return this;
    }

    /**
     * Handlers must be ListEventHandler, or this cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ListEventHandler)handler).handle(this);
    }
}

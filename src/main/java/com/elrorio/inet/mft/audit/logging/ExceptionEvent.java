/*
 * Carries an optional Throwable through the handlers. A handler that supplies an error also marks
 * the event handled, and dispatchAndRethrow then throws that error back to the caller.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ExceptionEvent extends Event {

    private Throwable error;

    public ExceptionEvent(EventContext context) {
        super(context);
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Null is rejected, so a non-null error always comes from a handler. Setting it also counts as
     * handling the event.
     */
    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }
    
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Handlers run before the handled check. If one of them set an error, it is thrown here;
     * otherwise the event is returned for chaining.
     */
    public ExceptionEvent dispatchAndRethrow() throws Throwable {
        iterateHandlers();
        assertHandled();

        if (error != null)
            throw error;

        return this;
    }

    protected void accept(EventHandler handler) {
        ((LogStateEventHandler) handler).onLogState(this);
    }

}

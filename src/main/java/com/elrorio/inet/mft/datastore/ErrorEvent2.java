/*
 * Event that collects an optional Throwable from its handlers; dispatch requires that some handler
 * marked it handled, then rethrows any stored error and otherwise returns the event.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent2 extends Event {

    public ErrorEvent2(EventContext context) {
        super(context);
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Storing an error also marks the event handled; a handler reports success by calling the
     * public setHandled alone.
     */
    public void setError(Throwable throwable) {
        Assert.notNull(throwable);
        error = throwable;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * assertHandled runs before the error check, so an event no handler touched fails there rather
     * than returning normally.
     */
    public ErrorEvent2 dispatch() throws Throwable {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            throw error;
        } else {
            return this;
        }
    }

    protected void accept(EventHandler eventhandler) {
        ((ErrorEventHandler) eventhandler).onErrorEvent(this);
    }

    private Throwable error;
}

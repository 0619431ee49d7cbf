/*
 * Event through which a handler reports an exception back to the dispatcher. A handler stores the
 * exception with setError, and dispatch rethrows it to the code that fired the event.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent2 extends Event {
    private Exception error;

    public ErrorEvent2(EventContext in) {
        super(in);
    }

    public Exception getError() {
        return error;
    }

    /**
     * Setting an error is what marks the event handled. A handler that wants dispatch to succeed
     * must therefore call this.
     */
    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public ErrorEvent2 dispatch() throws Exception {
        iterateHandlers();
        assertHandled();
        // Once a handler has set the error, the stored exception is thrown here to the caller of
        // dispatch instead of being returned.
        if (error != null) throw error;
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ErrorEventHandler) handler).handleError(this);
    }
}

/*
 * Context event that carries a byte array result. Setting non-null data stores it and marks the
 * event handled. dispatchChecked runs the registered handlers, each cast to ServerEventHandler,
 * and then asserts that the event was handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Event containing data. */
public class ByteResultEvent extends ContextEvent {
    private byte[] data;

    public ByteResultEvent(SessionContext context) {
        super(context);
    }

    /** Returns data. */
    public byte[] getData() {
        return data;
    }

    /** Sets data. */
    public void setData(byte[] data) {
        Assert.notNull(data);
        this.data = data;
        setHandled();
    }

    /** Dispatches event. */
    public ByteResultEvent dispatchChecked() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must be a ServerEventHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServerEventHandler) handler).onServerEvent(this);
    }
}

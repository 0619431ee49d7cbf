/*
 * Event that asks handlers for a TransferMode: fire runs the handlers through iterateHandlers,
 * with accept casting each to BlockHandler, then calls assertHandled.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TransferModeEvent extends Event {
    private TransferMode result;

    public TransferModeEvent(EventContext context) {
        super(context);
    }

    public TransferMode getResult() {
        return result;
    }

    public void setResult(TransferMode result) {
        Assert.notNull(result);
        this.result = result;
        // setResult is the only method here that marks the event handled, so fire's check depends
        // on a handler calling it with a non-null mode.
        setHandled();
    }

    public TransferModeEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((BlockHandler) handler).handle(this);
    }
}

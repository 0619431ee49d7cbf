/*
 * Event carrying a ResponseResult. dispatch passes the event to each handler through accept, which
 * calls onResponse, and then calls assertHandled. setResult marks the event handled, so a handler
 * is expected to supply the result during dispatch.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseEvent5 extends Event {
    private ResponseResult result;

    public ResponseEvent5(EventContext ctx) {
        super(ctx);
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
        // Storing a result is what counts as handling the event for the assertHandled check in
        // dispatch.
        setHandled();
    }

    public ResponseEvent5 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        
        return this;
    }

    protected void accept(EventHandler handler) {
        MessageEventHandler2 h = (MessageEventHandler2) handler;
        h.onResponse(this);
    }
}

/*
 * Request event asking a LogEntryEventHandler for a record source. A handler answers with
 * setResult, and dispatch fails if none of them does.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent extends Event {

    private LogRecordSource result;

    public ResultEvent(EventContext in) {
        super(in);
    }

    public LogRecordSource getResult() {
        return result;
    }

    /**
     * A null source is rejected, and supplying one marks the event handled.
     */
    public void setResult(LogRecordSource result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Runs every handler, then assertHandled checks whether any of them called setResult.
     */
    public ResultEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LogEntryEventHandler) handler).onLogEntry(this);
    }
}

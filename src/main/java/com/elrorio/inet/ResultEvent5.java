package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the data connection connector of a session.
 */
public class ResultEvent5 extends Event {

    private PortBoundConnector result;

    public ResultEvent5(EventContext context) {
        super(context);
    }

    public PortBoundConnector getResult() {
        return result;
    }

    public void setResult(PortBoundConnector result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResultEvent5 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ReplyEventHandler2) handler).onResult(this);
    }
}

package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent extends Event {
    public ResultEvent(EventContext eventcontext, boolean flag) {
        super(eventcontext);
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public ResultObject getResult() {
        return result;
    }

    public void setResult(ResultObject resultobject) {
        // A null result is rejected before the event is marked handled, so a null result never
        // counts as an answer.
        com.elrorio.util.Assert.notNull(resultobject);
        result = resultobject;
        setHandled();
    }

    public ResultEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((ErrorHandler) eventhandler).onError(this);
    }

    private ResultObject result;
    private final boolean flag;
}

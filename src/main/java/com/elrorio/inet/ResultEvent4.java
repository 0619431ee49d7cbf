/*
 * Event that carries a HandlerEvent result for a session to CloseHandler instances. dispatch runs
 * the handlers, then calls assertHandled, which is declared to throw HandleException. It returns
 * the event itself so the caller can read getResult on the same expression.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent4 extends ContextEvent {

    private final HandlerEvent result;

    public ResultEvent4(SessionContext connection, HandlerEvent result) {
        super(connection);
        // The result must not be null; construction fails through Assert otherwise.
        Assert.notNull(result);
        this.result = result;
    }

    public HandlerEvent getResult(){
        return result;
    }

    /**
     * Only calls the inherited method, so it can be called as a public method of this type.
     */
    public void setHandled(){
        super.setHandled();
    }

    /**
     * The order matters: handlers run first, and only then is the handled state checked.
     */
    public ResultEvent4 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

     protected void accept(EventHandler handler){
         ((CloseHandler)handler).handle(this);
     }

}

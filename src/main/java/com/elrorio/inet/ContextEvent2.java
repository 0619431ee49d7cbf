/*
 * Event that carries the SessionContext it concerns to session event handlers. dispatch hands off
 * to iterateHandlers, and accept casts each handler it receives to SessionEventHandler, so a
 * handler of any other type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event passed to session event handlers together with the session it concerns.
 * @see SessionEventHandler
 */
public class ContextEvent2 extends Event{
    private final SessionContext client;

    public ContextEvent2(EventContext context, SessionContext client){
        super(context);
        // The client must not be null; the constructor fails through Assert before the field is
        // set.
        Assert.notNull(client);
        this.client = client;
    }

    public SessionContext getClient(){
        return client;
    }

    /**
     * Unlike ResultEvent4, this does not check afterward that any handler marked the event
     * handled.
     */
    public void dispatch(){
        iterateHandlers();
    }

    protected void accept(EventHandler handler){
        ((SessionEventHandler)handler).handle(this);
    }

}

/*
 * Asks for a connected session: a handler supplies it through setSession, which also marks the
 * event handled. dispatch runs the handlers, then calls assertHandled and declares
 * HandleException.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectEvent extends Event {

    private SessionContext session;

    public ConnectEvent(EventContext eventContext) {
        super(eventContext);
    }

    public SessionContext getSession() {
        return session;
    }

    /**
     * The null check comes before the store and setHandled, so the event is marked handled only
     * once a session is stored.
     */
    public void setSession(SessionContext session) {
        Assert.notNull(session);
        this.session = session;
        setHandled();
    }

    public ConnectEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConnectEventHandler) handler).onConnect(this);
    }
}

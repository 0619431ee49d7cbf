/*
 * Asks for the current session without opening one: a handler supplies it with setSession, which
 * marks the event handled, and dispatch then calls assertHandled. The class also holds a public
 * static flag that InitDataEvent, ManagerClient and PreferencesStore read or change.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SessionEvent extends Event {

    private SessionContext session;
    /**
     * Shared by all code in the process and not synchronised; InitDataEvent.setData may flip it,
     * and ManagerClient and PreferencesStore read it.
     */
    public static boolean suppressed;

    public SessionEvent(EventContext eventContext) {
        super(eventContext);
    }

    public SessionContext getSession() {
        return session;
    }

    public void setSession(SessionContext session) {
        Assert.notNull(session);
        this.session = session;
        setHandled();
    }

    public SessionEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).onSession(this);
    }

}

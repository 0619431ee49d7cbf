package com.elrorio.inet.connection;

import java.util.EventObject;

/**
 * A <code>SessionEvent</code> refers to a session.
 *
 */
public class SessionEvent extends EventObject {

    private Exchange session = null;

    /**
     * Constructs a new <code>SessionEvent</code>.
     *
     * @param  source
     *         the object that issued the event.
     * @param  session
     *         the session the event refers to.
     */
    public SessionEvent(Object source, Exchange session) {
        super(source);
        this.session = session;
    }

    /**
     * Returns a reference to the session the event refers to.
     *
     * @return the session.
     */
    public Exchange getSession() {
        return session;
    }
}

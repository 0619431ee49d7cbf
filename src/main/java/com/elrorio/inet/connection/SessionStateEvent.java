package com.elrorio.inet.connection;

import java.util.EventObject;

/**
 * A <code>SessionStateEvent</code> refers to a session.
 *
 */
public class SessionStateEvent extends EventObject {

    private Exchange session = null;

    /**
     * Constructs a new <code>SessionStateEvent</code>.
     *
     * @param  source
     *         the object that issued the event.
     * @param  session
     *         the session the event refers to.
     */
    public SessionStateEvent(Object source, Exchange session) {
        super(source);
        this.session = session;
    }

    /**
     * Gets a reference to the session the event refers to.
     *
     * @return the session.
     */
    public Exchange getSession() {
        return session;
    }
}

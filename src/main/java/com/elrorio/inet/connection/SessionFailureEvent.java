package com.elrorio.inet.connection;

import java.util.EventObject;

/**
 * A <code>SessionFailureEvent</code> refers to a failed session
 * and the exception that caused the failure.
 *
 */
public class SessionFailureEvent extends EventObject {

    private Exchange session = null;
    private Exception cause = null;

    /**
     * Constructs a new <code>SessionFailureEvent</code>.
     *
     * @param  source
     *         the object that delivered the event.
     * @param  session
     *         the failed session.
     * @param  cause
     *         the exception that caused the failure.
     */
    public SessionFailureEvent(Object source, Exchange session, Exception cause) {
        super(source);
        this.session = session;
        this.cause = cause;
    }

    /**
     * Returns a reference to the session that failed.
     *
     * @return the failed session.
     */
    public Exchange getSession() {
        return session;
    }

    /**
     * Returns a reference to the <code>Exception</code> that caused
     * the failure.
     *
     * @return the failure cause.
     */
    public Exception getCause() {
        return cause;
    }
}

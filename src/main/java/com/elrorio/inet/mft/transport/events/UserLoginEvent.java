/*
 * Records a login attempt with the user name and its result. It keeps the session and takes the
 * four endpoint values from that session's connection instead of having them passed in.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserLoginEvent extends AbstractTransportEvent {
    private final SessionContext session;
    private final String username;
    private final boolean success;

    public UserLoginEvent(EventContext context, SessionContext session, String username, boolean success) {
        // The connection's local side becomes the server endpoint and its remote side the client
        // endpoint. Session and its connection must be non-null, since they are dereferenced here
        // before any check runs.
        super(context, session.getConnection().getLocalAddress(), session.getConnection().getLocalPort(), session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort());
        this.session = session;
        // The user name is checked only after the base has been built from the session.
        Assert.notNull(username);
        this.username = username;
        this.success = success;
    }

    public SessionContext getSession() {
        return session;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The handler must implement UserLoginEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UserLoginEvent userLoginEvent);
    }
}

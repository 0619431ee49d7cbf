/*
 * Event carrying a non-null login to be removed; dispatch runs every bound handler and then fails
 * in assertHandled unless one of them called setHandled.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountDeleteRequest extends Event {

    public AccountDeleteRequest(EventContext context, String login) {
        super(context);
        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Widened to public so a handler can mark the request handled, including when the login was
     * not present at all.
     */
    public void setHandled() {
        super.setHandled();
    }

    public AccountDeleteRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Binding a handler of any other type to this event causes a ClassCastException here.
     */
    protected void accept(EventHandler eventhandler) {
        ((AccountDeleteRequestHandler) eventhandler).onAccountDeleteRequest(this);
    }

    private final String login;
}

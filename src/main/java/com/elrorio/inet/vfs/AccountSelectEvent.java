/*
 * Event that carries a chosen, non-null Account to AccountSelectHandler listeners. A listener
 * acknowledges it with setHandled, and dispatch checks that at least one did.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AccountSelectEvent extends Event {

    private final Account account;

    public AccountSelectEvent(EventContext source, Account account) {
        super(source);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }


    /**
     * Public entry point for listeners to acknowledge the event; it only delegates to
     * Event.setHandled.
     */
    public void setHandled() {
        super.setHandled();
    }

    public AccountSelectEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast means every handler registered for this event must implement AccountSelectHandler,
     * or a ClassCastException is thrown.
     */
    protected void accept(EventHandler handler) {
        ((AccountSelectHandler)handler).handle(this);
    }
}

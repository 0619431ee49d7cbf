/*
 * Event that asks handlers to supply an Account. A handler answers by calling setAccount, and
 * dispatch then checks that some handler did.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AccountEvent extends Event {

    private Account account;

    public AccountEvent(EventContext source) {
        super(source);
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Rejects a null account and marks the event handled, so storing the result and acknowledging
     * the event happen in one step.
     */
    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    public AccountEvent dispatch() throws HandleException {
        iterateHandlers();
        // Runs after every handler has had its turn, so a dispatch where no handler supplied an
        // account fails here.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccountEventHandler)handler).handle(this);
    }
}

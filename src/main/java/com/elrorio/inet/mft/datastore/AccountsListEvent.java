/*
 * Query event whose handler answers with an array of all known accounts through setAccounts; that
 * call also marks the event handled, so dispatch fails in assertHandled when no bound handler
 * answers.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountsListEvent extends Event {

    public AccountsListEvent(EventContext context) {
        super(context);
    }

    /**
     * Null until setAccounts runs; DataStore answers an empty store with a zero-length array
     * rather than null.
     */
    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accountList) {
        Assert.notNull(accountList);
        accounts = accountList;
        setHandled();
    }

    public AccountsListEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((AccountsListHandler) eventhandler).onAccountsListEvent(this);
    }

    private Account accounts[];
}

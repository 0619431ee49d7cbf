/*
 * Carries a request for an account list through the event context. The constructor fixes the name,
 * and dispatch runs the bound handlers. A handler that answers calls setAccounts, which stores the
 * array and marks the event handled, and callers then read getAccounts.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountListEvent extends Event {

    private final String name;
    private Account[] accounts;

    public AccountListEvent(EventContext context, String name) {
        super(context);

        Assert.notNull(name);

        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Account[] getAccounts() {
        // When setAccounts was never called, an empty array is returned rather than null.
        return accounts != null ? accounts : new Account[0];
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);

        this.accounts = accounts;

        setHandled();
    }

    public AccountListEvent dispatch() {
        iterateHandlers();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProgressEventHandler) handler).onProgressEvent(this);
    }
}

/*
 * Domain event announcing that an account was deleted; it carries the non-null Account and
 * delivers itself to AccountDeletedHandler instances through accept.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountDeletedEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountDeletedEvent(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Name and login are read from the account on each call, not captured at construction, so they
     * reflect any later change to the Account object.
     */
    public String getName() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    /**
     * Handlers registered for this event must implement AccountDeletedHandler; any other type
     * fails with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountDeletedHandler)handler).onAccountDeleted(this);
    }
}

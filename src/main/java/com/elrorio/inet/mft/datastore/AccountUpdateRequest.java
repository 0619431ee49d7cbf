/*
 * Request event wrapping a non-null account to be saved; dispatch runs the bound handlers and then
 * throws through assertHandled unless one of them called setHandled, which DataStore does only
 * after the accounts file is written.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountUpdateRequest extends Event {

    public AccountUpdateRequest(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Public so the storing handler can confirm the update once it is persisted.
     */
    public void setHandled() {
        super.setHandled();
    }

    public AccountUpdateRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((AccountUpdateHandler) eventhandler).onAccountUpdateRequest(this);
    }

    private final Account account;
}

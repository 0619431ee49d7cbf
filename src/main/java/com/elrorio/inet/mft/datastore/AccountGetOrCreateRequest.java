/*
 * Request event asking a handler to return the existing account for a login, or to build one
 * through the supplied AccountProvider using the name and StringFilter. All four inputs are
 * checked non-null at construction. The answer comes back through setAccount, which also marks the
 * event handled, so dispatch succeeds only once some handler has stored an account.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AccountGetOrCreateRequest extends Event {

    public AccountGetOrCreateRequest(EventContext context, String login, String name, StringFilter filter, AccountProvider factory) {
        super(context);
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(filter);
        this.filter = filter;
        Assert.notNull(factory);
        this.factory = factory;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public StringFilter getFilter() {
        return filter;
    }

    public AccountProvider getFactory() {
        return factory;
    }

    /**
     * Null until a handler calls setAccount.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Storing the result and marking the event handled happen in one call, so a handler cannot
     * mark this request handled without supplying a non-null account.
     */
    public void setAccount(Account _account) {
        Assert.notNull(_account);
        account = _account;
        setHandled();
    }

    public AccountGetOrCreateRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Binding a handler of any other type to this event causes a ClassCastException here.
     */
    protected void accept(EventHandler eventhandler) {
        ((AccountGetOrCreateHandler) eventhandler).onAccountGetOrCreateRequest(this);
    }

    private final String login;
    private final String name;
    private final StringFilter filter;
    private final AccountProvider factory;
    private Account account;
}

/*
 * Domain event that carries the login name of a disabled account. The constructor rejects a null
 * username through Assert.notNull. During dispatch, accept casts each handler to
 * AccountDisabledListener and passes the event to it.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {

    private final String username;

    public AccountDisabledEvent(EventContext ctx, String username) {
        super(ctx);
        Assert.notNull(username);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    protected void accept(EventHandler handler) {
        ((AccountDisabledListener)handler).onAccountDisabled(this);
    }

}

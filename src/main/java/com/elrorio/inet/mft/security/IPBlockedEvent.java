/*
 * Domain event that carries the blocked address as a string. The constructor rejects null, and
 * accept passes the event to IPBlockedListener.onIPBlocked.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {

    private final String ip;

    public IPBlockedEvent(EventContext ctx, String ip) {
        super(ctx);
        Assert.notNull(ip);
        this.ip = ip;
    }

    public String getIP() {
        return ip;
    }

    protected void accept(EventHandler handler) {
        ((IPBlockedListener)handler).onIPBlocked(this);
    }

}

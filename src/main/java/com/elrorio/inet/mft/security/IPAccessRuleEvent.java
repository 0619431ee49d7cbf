/*
 * Event that carries one IPAccessRule, which the constructor requires to be non-null. accept casts
 * each handler to IPAccessRuleEventListener and passes the event to it. fireAndCheck runs the
 * handlers and then calls assertHandled, which may throw HandleException, so a handler must call
 * setHandled for the call to succeed.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRuleEvent extends Event {

    private final IPAccessRule rule;

    public IPAccessRuleEvent(EventContext ctx, IPAccessRule rule) {
        super(ctx);
        Assert.notNull(rule);
        this.rule = rule;
    }

    public IPAccessRule getRule() {
        return rule;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this event, so a caller can fire it and read the rule in one expression.
     */
    public IPAccessRuleEvent fireAndCheck() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((IPAccessRuleEventListener) handler).onIPAccessRuleEvent(this);
    }
}

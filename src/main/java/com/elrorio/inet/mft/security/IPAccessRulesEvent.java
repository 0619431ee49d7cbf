/*
 * Event that carries an array of IPAccessRule objects, which must be non-null. accept hands the
 * event to IPAccessRulesHandler.handleAccessRules. fireAndCheck runs the handlers and then calls
 * assertHandled, which may throw HandleException, so a handler must call setHandled for the call
 * to succeed.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRulesEvent extends Event {

    private final IPAccessRule[] rules;

    public IPAccessRulesEvent(EventContext ctx, IPAccessRule[] rules) {
        super(ctx);
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Returns the stored array itself, so a change made through the result also changes the
     * event's rules.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setHandled() {
        super.setHandled();
    }

    public IPAccessRulesEvent fireAndCheck() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((IPAccessRulesHandler) handler).handleAccessRules(this);
    }

}

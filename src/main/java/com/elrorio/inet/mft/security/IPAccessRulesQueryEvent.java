/*
 * Query event whose handlers answer by calling setRules. That call stores a non-null array and
 * marks the event handled in one step. getRules returns null until some handler has answered.
 * fireAndCheck runs the handlers and then calls assertHandled, which may throw HandleException.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRulesQueryEvent extends Event {

    private IPAccessRule[] rules;

    public IPAccessRulesQueryEvent(EventContext ctx) {
        super(ctx);
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * A null array is rejected before anything is stored, so the event is never marked handled
     * without a result.
     */
    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
        super.setHandled();
    }

    public IPAccessRulesQueryEvent fireAndCheck() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((IPAccessRulesQueryListener) handler).onIPAccessRulesQuery(this);
    }

}

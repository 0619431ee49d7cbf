/*
 * Domain event announcing a new set of IP access rules. The constructor requires a non-null array,
 * and accept passes the event to IPAccessRulesUpdatedListener.onIPAccessRulesUpdated.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {

    private final IPAccessRule[] rules;

    public IPAccessRulesUpdatedEvent(EventContext ctx, IPAccessRule[] rules) {
        super(ctx);
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    protected void accept(EventHandler handler) {
        ((IPAccessRulesUpdatedListener)handler).onIPAccessRulesUpdated(this);
    }

}

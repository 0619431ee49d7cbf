package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Base of the events fired in a domain's context; the handlers bound to that context receive them.
 */
public abstract class AbstractDomainEvent extends Event {
    public static int branchFlag;
    public static int counter;

    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    /**
     * Returns the domain the event was fired in.
     */
    public Domain getDomain() {
        return (Domain) context;
    }

    public String getDomainName() {
        return getDomain().getName();
    }

    public void fire() {
        iterateHandlers();
    }
}

package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event dispatched to current time handlers.
 *
 * @see CurrentTimeListener
 */
public final class CurrentTimeEvent extends AbstractDomainEvent {

    /**
     * Constructs a new CurrentTimeEvent with the given values.
     */
    public CurrentTimeEvent(EventContext context) {
        super(context);
    }

    // AbstractDomainEvent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((CurrentTimeListener) handler).handle(this);
    }
}

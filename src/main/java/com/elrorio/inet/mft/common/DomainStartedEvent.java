package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Fired when a domain is started
 *
 * @see DomainStartedListener
 */
public final class DomainStartedEvent extends AbstractDomainEvent {

    /**
     * Constructs a new DomainStartedEvent
     */
    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    // AbstractDomainEvent overrides -------------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((DomainStartedListener) handler).handle(this);
    }
}

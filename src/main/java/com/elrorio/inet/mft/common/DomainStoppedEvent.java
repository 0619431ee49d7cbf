package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Fired when a domain is stopped
 *
 * @see DomainStopListener
 */
public final class DomainStoppedEvent extends AbstractDomainEvent {

    /**
     * Constructs a new DomainStoppedEvent
     */
    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    /**
     * Returns the stopped domain's name.
     */
    public String getDomainName() {
        return getDomain().getName();
    }

    // AbstractDomainEvent overrides -------------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((DomainStopListener) handler).handle(this);
    }
}

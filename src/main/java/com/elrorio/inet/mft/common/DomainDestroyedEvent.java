package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a domain is destroyed.
 *
 * @see DomainEventHandler
 */

public final class DomainDestroyedEvent extends Event {

    // fields ------------------------------------------------------------------

    private final Domain domain;

    /**
     * Constructs a new DomainDestroyedEvent with the given domain.
     */
    public DomainDestroyedEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Returns the destroyed domain.
     */
    public Domain getDomain() {
        return domain;
    }

    /**
     * {@inheritDoc}
     */
    public void fire() {
        iterateHandlers();
    }

    // Event overrides ---------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((DomainEventHandler) handler).handle(this);
    }
}

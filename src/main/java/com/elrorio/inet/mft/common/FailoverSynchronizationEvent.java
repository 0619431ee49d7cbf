package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Fired in each failover domain when a synchronization with the primary server has ended.
 *
 * @see FailoverSynchronizationHandler
 */
public final class FailoverSynchronizationEvent extends AbstractDomainEvent {

    public FailoverSynchronizationEvent(Domain domain, boolean succeeded, String error) {
        super(domain);
    }

    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationHandler) handler).onFailoverSynchronization(this);
    }
}

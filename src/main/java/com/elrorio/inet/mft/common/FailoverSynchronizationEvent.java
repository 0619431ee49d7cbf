package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Fired in each failover domain when a synchronization with the primary server has ended.
 *
 * @see FailoverSynchronizationHandler
 */
public final class FailoverSynchronizationEvent extends AbstractDomainEvent {

    private final boolean succeeded;

    private final String error;

    /**
     * Constructs a new FailoverSynchronizationEvent; the error is null when the synchronization
     * succeeded.
     */
    public FailoverSynchronizationEvent(Domain domain, boolean succeeded, String error) {
        super(domain);
        this.succeeded = succeeded;
        this.error = error;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getError() {
        return error;
    }

    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationHandler) handler).onFailoverSynchronization(this);
    }
}

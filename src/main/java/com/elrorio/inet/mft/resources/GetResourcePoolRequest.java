/*
 * Event that asks bound handlers for a domain's resource pool. A handler answers through setPool,
 * which stores the pool and marks the event handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

public final class GetResourcePoolRequest extends DomainEvent {
    private ResourcePool pool;

    public GetResourcePoolRequest(Domain domain) {
        super(domain);
    }

    public ResourcePool getPool() {
        return pool;
    }

    public void setPool(ResourcePool resourcePool) {
        this.pool = resourcePool;
        setHandled();
    }

    /**
     * Unlike GetResourcesRequest, fire does not call assertHandled, so getPool may return null.
     */
    public GetResourcePoolRequest fire() throws HandleException {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetResourcePoolRequest$Handler) eventHandler).handle(this);
    }
}

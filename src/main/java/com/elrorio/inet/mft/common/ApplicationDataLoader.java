/*
 * Event that asks handlers to supply a PgpKeyRingStore. fireRequired runs the handlers and then
 * asserts that the event was handled. A handler answers through setResource, which rejects null
 * and marks the event handled. Handlers must implement ServerEventHandler, because accept casts to
 * it.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationDataLoader extends Event {
    private PgpKeyRingStore resource;

    public ApplicationDataLoader(EventContext context) {
        super(context);
    }

    public PgpKeyRingStore getResource() {
        return resource;
    }

    public void setResource(PgpKeyRingStore resource) {
        Assert.notNull(resource);
        this.resource = resource;
        setHandled();
    }

    public ApplicationDataLoader fireRequired() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServerEventHandler)handler).onServerEvent(this);
    }
}

/*
 * Delivers a non-null domain payload to each bound handler, which must be a ServerRequestHandler
 * and receives the event through handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class PayloadEvent extends Event {

    private final Domain payload;

    public PayloadEvent(EventContext eventContext, Domain payload) {
        super(eventContext);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public Domain getPayload() {
        return payload;
    }

    /**
     * Returns nothing. Handlers act on the payload, and no result comes back through the event.
     */
    public void dispatch() {
        iterateHandlers();
    }

    /**
     * A handler of any other type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServerRequestHandler)eventHandler).handle(this);
    }
}

/*
 * Event carrying a non-null Domain payload; fire passes it to each bound handler through onEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MessagePayloadEvent extends Event {

    private final Domain payload;

    public MessagePayloadEvent(EventContext eventContext, Domain payload) {
        super(eventContext);
        Assert.notNull(payload);

        this.payload = payload;
    }

    public Domain getPayload() {
        return payload;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Every bound handler must implement ServiceEventHandler4, or this cast fails.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler4) eventHandler).onEvent(this);
    }
}

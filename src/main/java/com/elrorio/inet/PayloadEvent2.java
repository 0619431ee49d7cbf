/*
 * Defines an event that carries a non-null VersionInfo and, when dispatched, passes itself to the
 * onEvent method of a TransferEventHandler4.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PayloadEvent2 extends BaseEvent {

    private final VersionInfo payload;

    public PayloadEvent2(
        SessionContext context,
        VersionInfo payload
    ) {
        super(context);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public VersionInfo getPayload() {
        return payload;
    }

    /**
     * The handler must be a TransferEventHandler4, or the cast throws.
     */
    protected void accept(
        EventHandler handler
    ) {
        ((TransferEventHandler4)handler).onEvent(this);
    }

}

/*
 * Collects a single long value from event handlers. A handler supplies the value through setValue,
 * which also marks the event handled. Before that, getValue returns 0.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LongValueEvent extends Event {

    private long value;

    public LongValueEvent(EventContext eventContext) {
        super(eventContext);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
        setHandled();
    }

    /**
     * Returns this so the caller can read getValue() directly after dispatch.
     */
    public LongValueEvent dispatch() {
        iterateHandlers();
        return this;
    }
    
    /**
     * Every bound handler must implement LongValueEventHandler, or the cast fails.
     */
    protected void accept(EventHandler eventHandler) {
        ((LongValueEventHandler)eventHandler).handleLongValue(this);
    }
}

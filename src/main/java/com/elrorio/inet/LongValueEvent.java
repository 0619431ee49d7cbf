package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class LongValueEvent extends ContextEvent {
    public LongValueEvent(SessionContext sessioncontext) {
        super(sessioncontext);
    }

    /**
     * Unboxes the stored Long, so calling this before any setValue throws NullPointerException.
     */
    public long getValue() {
        return value.longValue();
    }

    public void setValue(long l) {
        value = new Long(l);
        setHandled();
    }

    public LongValueEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((ConnectionEventHandler) eventhandler).handleConnectionEvent(this);
    }

    private Long value;
}

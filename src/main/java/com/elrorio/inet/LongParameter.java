/*
 * Event that asks its handlers for a long value: a handler calls setValue, which stores it and
 * marks the event handled, and complete runs the handlers and then asserts that one did so.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class LongParameter extends ContextEvent {
    private Long value;

    public LongParameter(SessionContext context) {
        super(context);
    }

    /**
     * Unboxes the stored Long, so calling this before any setValue throws NullPointerException.
     */
    public long getValue() {
        return value.longValue();
    }

    public void setValue(long value) {
        this.value = new Long(value);
        setHandled();
    }

    public LongParameter complete() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ResponseListener) eventHandler).onResponse(this);
    }
}

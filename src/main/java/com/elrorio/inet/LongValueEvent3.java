/*
 * An event that asks its handlers for a long. execute runs the handlers and then requires that one
 * of them called setValue.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class LongValueEvent3 extends ContextEvent {

    /**
     * This stays null until setValue runs, so getValue throws NullPointerException if called
     * before any handler answered.
     */
    private Long value;

    public LongValueEvent3(SessionContext context) {
        super(context);
    }

    public long getValue() {
        return value.longValue();
    }

    public void setValue(long value) {
        this.value = new Long(value);
        // Storing a value is what marks the event handled, which lets assertHandled in execute
        // pass.
        setHandled();
    }

    public LongValueEvent3 execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ChannelEventListener) handler).channelEvent(this);
    }
}

/*
 * Carries a non-null status string to handlers. fire() calls the inherited iterateHandlers, which
 * hands handlers to accept.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatusEvent extends Event {
    private final String status;

    public StatusEvent(EventContext context, String status) {
        super(context);
        Assert.notNull(status);
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Casts without checking, so every handler passed in must implement StatusEvent$Handler or a
     * ClassCastException is thrown.
     */
    protected void accept(EventHandler handler) {
        ((StatusEvent$Handler) handler).handle(this);
    }
}

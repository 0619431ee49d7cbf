/*
 * An event that collects distinct SessionContext objects. dispatch runs iterateHandlers, and each
 * handler is visited as a CommandHandler3.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class RegistrationEvent extends Event {

    /**
     * Held in a HashSet, so adding the same context twice keeps one entry.
     */
    private final Set connections = new HashSet();

    public RegistrationEvent(EventContext context) {
        super(context);
    }

    public void addConnection(SessionContext ctx) {
        Assert.notNull(ctx);
        connections.add(ctx);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
	protected void accept(EventHandler handler) {
        ((CommandHandler3)handler).visit(this);
    }
}

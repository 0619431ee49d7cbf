/*
 * Event that carries the ManagerSubsystem which has just connected. fire calls the inherited
 * iterateHandlers, which hands handlers to accept, where each one is cast and passed this event.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ManagerConnectedEvent extends Event {
    private final ManagerSubsystem manager;


    public ManagerConnectedEvent(EventContext context, ManagerSubsystem manager) {
        super(context);
        // Rejects a null manager, so getManager never returns null.
        Assert.notNull(manager);
        
        this.manager = manager;
    }


    public ManagerSubsystem getManager() {
        return manager;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * A handler that does not implement ManagerConnectedEvent$Handler causes a ClassCastException
     * here.
     */
    protected void accept(EventHandler handler) {
        ((ManagerConnectedEvent$Handler) handler).handle(this);
    }

}

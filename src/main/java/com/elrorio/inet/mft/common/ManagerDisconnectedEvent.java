package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a connected manager disconnects.
 *
 * @see ManagerDisconnectedHandler
 * @see #fire()
 */

public final class ManagerDisconnectedEvent extends Event {

    // fields ------------------------------------------------------------------

    private final String host;

    /**
     * Constructs a new ManagerDisconnectedEvent with the given host.
     */
    public ManagerDisconnectedEvent(EventContext context, String host) {
        super(context);
        Assert.notNull(host);
        this.host = host;
    }

    /**
     * Returns the host that disconnected.
     */
    public String getHost() {
        return host;
    }

    /**
     * {@inheritDoc}
     */
    public void fire() {
        iterateHandlers();
    }

    // Event overrides ---------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((ManagerDisconnectedHandler) handler).onManagerDisconnected(this);
    }
}

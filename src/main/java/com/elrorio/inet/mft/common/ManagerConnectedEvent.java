package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a manager connects.
 *
 * @see ManagerConnectedHandler
 * @see #fire()
 */

public final class ManagerConnectedEvent extends Event {

    // fields ------------------------------------------------------------------

    private final String host;

    /**
     * Constructs a new ManagerConnectedEvent with the given host.
     */
    public ManagerConnectedEvent(EventContext context, String host) {
        super(context);
        Assert.notNull(host);
        this.host = host;
    }

    /**
     * Returns the host that connected.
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
        ((ManagerConnectedHandler) handler).onManagerConnected(this);
    }
}

/*
 * Records an attempt to start a named service on a server address and port, and whether it
 * succeeded. It extends the domain-event base directly, so it has no client endpoint, and it takes
 * an event context rather than a domain.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ServiceStartEvent extends AbstractDomainEvent {
    private final String service;
    private final String serverIP;
    private final int serverPort;
    private final boolean success;

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort, boolean success) {
        super(context);
        // Only the service name is checked for null; serverIP and serverPort are stored as given.
        Assert.notNull(service);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.success = success;
    }

    public String getService() {
        return service;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The handler must implement ServiceStartEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ServiceStartEvent serviceStartEvent);
    }
}

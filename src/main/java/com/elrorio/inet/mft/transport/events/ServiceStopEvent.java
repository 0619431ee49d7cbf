/*
 * Records that a named service on a server address and port stopped. It has no client endpoint and
 * no success flag, and it extends the domain-event base directly.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ServiceStopEvent extends AbstractDomainEvent {
    private final String service;
    private final String serverIP;
    private final int serverPort;

    public ServiceStopEvent(EventContext context, String service, String serverIP, int serverPort) {
        super(context);
        // Only the service name is checked for null; the address and port are stored as given.
        Assert.notNull(service);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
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

    /**
     * The handler must implement ServiceStopEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ServiceStopEvent serviceStopEvent);
    }
}

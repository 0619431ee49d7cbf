/*
 * Holds the server and client address and port of the connection an event came from, on top of the
 * event context kept by the domain-event base. Every transport event passes these four values
 * through its constructor.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;

public abstract class AbstractTransportEvent extends AbstractDomainEvent {
    private final String serverIP;
    private final int serverPort;
    private final String clientIP;
    private final int clientPort;

    /**
     * Addresses and ports are stored as given, with no null or range check.
     */
    protected AbstractTransportEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.clientIP = clientIP;
        this.clientPort = clientPort;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }
}

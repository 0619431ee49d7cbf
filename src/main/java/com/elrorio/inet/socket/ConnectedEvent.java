package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * Tells a {@link ConnectionListener} that a socket connection to a host and port was connected.
 */
public class ConnectedEvent extends EventObject {

    private final String host;
    private final int port;

    public ConnectedEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

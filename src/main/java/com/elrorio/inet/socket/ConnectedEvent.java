package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * Tells a {@link ConnectionListener} that a socket connection to a host and port was connected.
 */
public class ConnectedEvent extends EventObject {

    public ConnectedEvent(Object source, String host, int port) {
        super(source);
    }
}

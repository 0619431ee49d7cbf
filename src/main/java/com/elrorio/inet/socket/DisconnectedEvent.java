package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * Tells a {@link ConnectionListener} that a socket connection to a host and port was disconnected.
 */
public class DisconnectedEvent extends EventObject {

    public DisconnectedEvent(Object source, String host, int port) {
        super(source);
    }
}

package com.elrorio.inet.socket;

import java.util.EventListener;

/**
 * Receives notifications of socket connection lifecycle events.
 */
public interface ConnectionListener extends EventListener {

    /**
     * Invoked when a connection has been established.
     *
     * @param event the connection event describing the new connection
     */
    public void onConnected(ConnectedEvent event);

    /**
     * Invoked when a connection has been closed.
     *
     * @param event the connection event describing the closed connection
     */
    public void onDisconnected(DisconnectedEvent event);

}

/*
 * Records a client disconnecting; it carries only the server and client endpoints held by the
 * transport base.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;

public final class UserDisconnectEvent extends AbstractTransportEvent {
    public UserDisconnectEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort) {
        super(domain, serverIP, serverPort, clientIP, clientPort);
    }

    /**
     * The handler must implement UserDisconnectEvent.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UserDisconnectEvent userDisconnectEvent);
    }
}

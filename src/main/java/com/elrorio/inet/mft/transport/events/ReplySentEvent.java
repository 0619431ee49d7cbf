/*
 * Records a reply sent to a client, with the user name and the message. The reply name and
 * parameter text are read from the message on each getter call.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ReplySentEvent extends AbstractTransportEvent {
    private final String username;
    private final HandlerEvent message;

    public ReplySentEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, HandlerEvent message) {
        super(domain, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        // The message must be non-null, because getReply and getParameters dereference it;
        // username is not checked.
        Assert.notNull(message);
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public String getReply() {
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    /**
     * The handler must implement ReplySentEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ReplySentEvent replySentEvent);
    }
}

/*
 * Records a command a client sent, with the user name and the received message. The command name
 * and parameter text are read from the message on each getter call.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandReceivedEvent extends AbstractTransportEvent {
    private final String username;
    private final HandlerEvent message;

    public CommandReceivedEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, HandlerEvent message) {
        super(domain, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        // The message must be non-null, because getCommand and getParameters dereference it;
        // username is not checked.
        Assert.notNull(message);
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public String getCommand() {
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    /**
     * Casts the handler to this event's Handler and passes itself to it, so a handler that does
     * not implement CommandReceivedEvent.Handler throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(CommandReceivedEvent commandReceivedEvent);
    }
}

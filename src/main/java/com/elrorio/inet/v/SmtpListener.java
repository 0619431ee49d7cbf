package com.elrorio.inet.v;

import java.util.EventListener;

/**
 * Event listener notified of actions in the SMTP client
 *
 * @see SmtpClient
 */
public interface SmtpListener extends EventListener {

    /**
    * Called when SMTP commands are sent to the server.
    *
    * @param evt Event notification
    */
    void commandSent(CommandSentEvent evt);

    /**
    * Called when the connected event is fired
    *
    * @param evt Event notification
    */
    void connected(ConnectedEvent evt);

    /**
    * Called when the disconnected event is fired
    *
    * @param evt Event notification
    */
    void disconnected(DisconnectedEvent evt);

    /**
    * Called when a response is sent by the SMTP server
    *
    * @param evt Event notification
    */
    void responseReceived(ResponseReceivedEvent evt);

}

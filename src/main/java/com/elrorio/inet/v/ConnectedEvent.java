package com.elrorio.inet.v;

import java.util.EventObject;

/**
 * Event notification for the SmtpClient.connect() method. This is fired
 * just after the socket connection is made.
 *
 * @see SmtpClient#connect
 */
public class ConnectedEvent extends EventObject {
    
    private String host;
    
    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }
    
    /**
     * Get the host related to this event notification
     *      
     * @return The host we have connected to
     */
    public String getHost() {
        return host;
    }
    
}

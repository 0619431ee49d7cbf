package com.elrorio.inet.v;

import java.util.EventObject;

/**
 * Event notification for the SmtpClient.disconnect() method. This is fired
 * at the end of disconnect().
 *
 * @see SmtpClient#disconnect
 */
public class DisconnectedEvent extends EventObject {
    
    private String host;
    
    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }
    
    /**
     * Get the host related to this event notification
     *      
     * @return The host we have disconnected from
     */
    public String getHost() {
        return host;
    }
    
}

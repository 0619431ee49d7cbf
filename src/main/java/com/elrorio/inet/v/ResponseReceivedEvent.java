package com.elrorio.inet.v;

import java.util.EventObject;

/**
 * Event notification for when an SMTP response is sent back from the server
 *
 * @see SmtpClient
 */
public class ResponseReceivedEvent extends EventObject {
    
    private String response;
    
    public ResponseReceivedEvent(Object source, String response) {
        super(source);
        this.response = response;
    }
    
    /**
     * Get the response of this notification
     *      
     * @return A String representing the response
     */
    public String getResponse() {
        return response;
    }
    
}

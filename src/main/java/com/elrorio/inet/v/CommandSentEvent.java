package com.elrorio.inet.v;

import java.util.EventObject;

/**
 * Event notification for SMTP commands sent.
 *
 * @see SmtpClient
 */
public class CommandSentEvent extends EventObject {
    
    private String command;
    
    public CommandSentEvent(Object source, String command) {
        super(source);
        this.command = command;
    }
    
    /**
     * Get the command of this notification
     *      
     * @return A String representing the command
     */
    public String getCommand() {
        return command;
    }
    
}

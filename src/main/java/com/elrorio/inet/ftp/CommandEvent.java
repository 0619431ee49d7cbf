package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * This class is used to provide the message string
 */
public class CommandEvent extends EventObject {

    private Object origin;
    private Object payload;
    private String message;

    /**
     * Construct this object with the specified source object and payload.
     */
    public CommandEvent(Object source, Object payload, String message) {
        super(source);
        origin = source;
        this.payload = payload;
        this.message = message;
    }

    /**
     * Get source object.
     */
    public Object getSource() {
        return origin;
    }

    /**
     * Get payload object.
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * Returns the message used in this event.
     */
    public String getMessage() {
        return message;
    }
}

package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * This class provides the source of event along with the message.
 */
public class ResponseEvent extends EventObject {

    private Object origin;
    private Object payload;
    private String message;

    /**
     * Construct this object with the specified source object and payload.
     */
    public ResponseEvent(Object source, Object payload, String message) {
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

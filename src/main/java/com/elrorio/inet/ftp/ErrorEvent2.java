package com.elrorio.inet.ftp;

import java.util.EventObject;

public class ErrorEvent2 extends EventObject {

    private Exception cause;
    private Object origin;
    private Object payload;
    private String message;


    /**
     * Construct this object with the specified source object, payload, message and exception.
     */
    public ErrorEvent2(Object source, Object payload, String message, Exception cause) {
        super(source);
        origin = source;
        this.payload = payload;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Get the exception.
     */
    public Exception getException() {
        return cause;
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

/*
 * Signals a MIME header failure, optionally carrying the underlying exception, which getException
 * returns.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ExceptionWrapper;

public class HeaderException extends Exception implements ExceptionWrapper {

    /**
     * Kept apart from super, so getCause never returns it; null when built with the message-only
     * constructor.
     */
    private Exception cause;

    public HeaderException(String message) {
        super(message);
    }

    public HeaderException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    public Exception getException() {
        return cause;
    }
}

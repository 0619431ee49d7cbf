package com.elrorio.inet.socket;

import com.elrorio.util.ExceptionWrapper;

/**
 * Indicates an error when establishing or communicating over a socket connection.
 */
public class ConnectionException extends Exception implements ExceptionWrapper {

    private Exception cause;

    /**
     * Constructs the exception with the given message text.
     *
     * @param message the exception message
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * Constructs the exception with the given message text and a wrapped
     * underlying exception.
     *
     * @param message the exception message
     * @param cause   the underlying exception being wrapped
     */
    public ConnectionException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    /**
     * Returns the underlying exception that was wrapped by this instance.
     *
     * @return the underlying exception
     */
    public Exception getException() {
        return cause;
    }

}

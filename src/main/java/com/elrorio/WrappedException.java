/*
 * Checked exception that keeps an optional wrapped Exception in its own field, returned by
 * getException, rather than passing it to Exception.
 */
package com.elrorio;

public class WrappedException extends Exception {

    protected final Exception cause;

    public WrappedException(String message) {
        this(message, null);
    }

    public WrappedException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    public WrappedException(Exception e) {
        // Takes the message from e, so a null e throws NullPointerException.
        this(e.getMessage(), e);
    }

    public Exception getException() {
        return this.cause;
    }
}

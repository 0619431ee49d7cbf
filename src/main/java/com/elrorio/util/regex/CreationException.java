/*
 * Checked exception for failures while building a Regex; it keeps its own cause field, and
 * getCause returns that field instead of the cause held by Exception.
 */
package com.elrorio.util.regex;

public class CreationException extends Exception {

    private final Throwable cause;

    public CreationException() {
        this(null, null);
    }

    public CreationException(String message) {
        this(message, null);
    }

    public CreationException(Throwable exception) {
        // A null exception throws NullPointerException here, because its message is read before
        // delegating.
        this(exception.getMessage(), exception);
    }

    public CreationException(String message, Throwable cause) {
        super(message);

        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

}

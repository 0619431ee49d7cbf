/*
 * General checked exception with the four standard Exception constructors, accepting a message, a
 * cause, both, or nothing.
 */
package com.elrorio;

public class ProcessingException extends Exception {

    public ProcessingException() {
        super();
    }

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}

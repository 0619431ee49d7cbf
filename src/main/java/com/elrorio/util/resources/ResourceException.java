/*
 * Checked exception for resource pools; each constructor passes its message and cause straight to
 * Exception, and allocateResource uses it to wrap creation failures.
 */
package com.elrorio.util.resources;

public class ResourceException extends Exception {

    public ResourceException() {
    }

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(Throwable cause) {
        super(cause);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}

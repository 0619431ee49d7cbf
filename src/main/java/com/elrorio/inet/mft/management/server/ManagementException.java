/*
 * A checked exception for failed management requests, with the usual four constructors for no
 * arguments, a message, a cause, or both.
 */
package com.elrorio.inet.mft.management.server;

public class ManagementException extends Exception {

    public ManagementException() {
    }

    public ManagementException(String message) {
        super(message);
    }

    public ManagementException(Throwable cause) {
        super(cause);
    }

    public ManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}

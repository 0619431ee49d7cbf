/*
 * Package-private checked exception whose four constructors mirror Exception's, so it can carry a
 * message, a cause, both, or neither.
 */
package com.elrorio.inet.mft.management.client.util;

class ManagerFailureException
        extends Exception {

    public ManagerFailureException() {
    }

    public ManagerFailureException(String message) {
        super(message);
    }

    public ManagerFailureException(Throwable cause) {
        super(cause);
    }

    public ManagerFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception with the four usual constructors, each passing message and cause straight to
 * Exception.
 */
package com.elrorio.inet.mft.management.server;

public class ServerException2 extends Exception {
    public ServerException2() {
    }

    public ServerException2(String message) {
        super(message);
    }

    public ServerException2(Throwable throwable) {
        super(throwable);
    }

    public ServerException2(String message, Throwable throwable) {
        super(message, throwable);
    }
}

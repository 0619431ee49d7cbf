/*
 * Checked exception that offers the four usual constructor forms, each passing its arguments
 * straight to Exception, plus a mutable public static flag.
 */
package com.elrorio.inet.mft.management.server;

public class ServerException extends Exception {

    public static boolean enabled = false;

    public ServerException() {
    }

    public ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }

}

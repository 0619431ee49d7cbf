/*
 * A protocol error whose constructors pass a message or a cause straight to WrappedException.
 */
package com.elrorio.inet;

public class ProtocolException extends WrappedException {

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Exception cause) {
        super(cause);
    }
}

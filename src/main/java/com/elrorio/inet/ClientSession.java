package com.elrorio.inet;

/**
 * The client's side of a session, over the secure connection it was opened on.
 */
public class ClientSession extends ConnectionFactory {

    public ClientSession(SecureChannel connection, LoggerSettings settings) {
        super(connection, settings);
    }

    public SecureChannel getConnection() {
        return getTransport();
    }

    public boolean isConnected() {
        return !isClosed();
    }
}

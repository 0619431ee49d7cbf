package com.elrorio.inet.util;

import com.elrorio.inet.ConnectionHandler;

import java.io.IOException;
import java.net.Socket;

/**
 * Interface used to create instances of a type of ConnectionHandler
 * on a particular socket.
 */
public interface HandlerFactory {

    /**
     * Creates and returns a ConnectionHandler on the connection with
     * which it is passed.
     * @param socket Socket used by the handler.
     *
     * @return ConnectionHandler on the specified
     *         connection.
     */
    ConnectionHandler getHandlerFor(Socket socket) throws IOException;
}

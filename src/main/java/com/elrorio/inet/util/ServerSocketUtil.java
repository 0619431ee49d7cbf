package com.elrorio.inet.util;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Creates server sockets on a given port or on the first free port of a range.
 */
public final class ServerSocketUtil {

    private ServerSocketUtil() {}

    public static ServerSocket createServerSocket(int minPort, int maxPort) throws IOException {
        return createServerSocket(ServerSocketFactory.getDefault(), minPort, maxPort);
    }

    public static ServerSocket createServerSocket(ServerSocketFactory factory, int minPort, int maxPort) throws IOException {
        if (minPort <= 0 || maxPort < minPort) {
            return factory.createServerSocket(0);
        }
        for (int port = minPort; ; port++) {
            try {
                return factory.createServerSocket(port);
            } catch (BindException e) {
                if (port >= maxPort) {
                    throw e;
                }
            }
        }
    }
}

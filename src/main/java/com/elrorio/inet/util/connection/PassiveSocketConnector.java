/*
 * Listens on one local address and port and hands out each accepted socket as a SocketConnection.
 * The ServerSocket is created and bound in the constructor, so construction throws if the port
 * cannot be bound. Each openConnection blocks in accept until a client arrives, the timeout
 * expires, or close shuts the socket. The receive buffer size is set on the listening socket
 * before bind, so accepted sockets inherit it; the send buffer size is applied to each accepted
 * socket.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class PassiveSocketConnector implements Connector {

    private final ServerSocket serverSocket;
    private final Integer sendBufferSize;

    public PassiveSocketConnector(String host, int port, Integer receiveBufferSize, Integer sendBufferSize)
            throws IOException {
        this(InetAddress.getByName(host), port, receiveBufferSize, sendBufferSize);
    }

    public PassiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize)
            throws IOException {
        // Only the send buffer size is stored; the receive buffer size goes straight to the
        // ServerSocket setter, which rejects non-positive values itself.
        Assert.isTrue(sendBufferSize == null || sendBufferSize.intValue() > 0, PassiveSocketConnector.bufferSizeMessage);
        this.sendBufferSize = sendBufferSize;
        serverSocket = new ServerSocket();
        if (receiveBufferSize != null) {
            serverSocket.setReceiveBufferSize(receiveBufferSize.intValue());
        }
        // Must precede bind to take effect; it lets the port be rebound while earlier connections
        // linger in TIME_WAIT.
        serverSocket.setReuseAddress(true);
        // Up to BACK_LOG pending connections can queue while waiting for accept.
        serverSocket.bind(new InetSocketAddress(address, port), BACK_LOG);
    }

    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    /**
     * Reports the bound port, which differs from the requested one when port 0 asked for an
     * ephemeral port.
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public long getTimeout()
            throws IOException {
        return serverSocket.getSoTimeout();
    }

    public void setTimeout(long timeout)
            throws IOException {
        // Bounds how long openConnection waits in accept; on expiry accept throws
        // SocketTimeoutException, and 0 waits indefinitely.
        serverSocket.setSoTimeout((int) timeout);
    }

    public Connection openConnection()
            throws IOException {
        Socket socket = serverSocket.accept();
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize.intValue());
        }
        return new SocketConnection(socket);
    }

    public void close() {
        try {
            // Closing makes a blocked accept fail with an exception; errors are swallowed so close
            // can be called more than once.
            serverSocket.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Releases the listening port if the connector is garbage-collected without close.
     */
    protected void finalize()
            throws Throwable {
        close();
        super.finalize();
    }

    private static final int BACK_LOG = 5;
    private static final String bufferSizeMessage;

    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decode(char chars[]) {
        for (int i = 0, j; i < (j = chars.length); i++) {
            byte key;
            switch (i % 5) {
                case 0: // '\0'
                    key = 67;
                    break;

                case 1: // '\001'
                    key = 76;
                    break;

                case 2: // '\002'
                    key = 1;
                    break;

                case 3: // '\003'
                    key = 31;
                    break;

                default:
                    key = 3;
                    break;
            }
            chars[i] ^= key;
        }

        return (new String(chars)).intern();
    }

    static {
        bufferSizeMessage = decode(toChars(""));
    }
}

/*
 * Opens outbound TCP connections to one fixed server address and port. Each openConnection call
 * creates a new Socket, applies the optional buffer sizes and local binding, connects with the
 * configured timeout, and wraps the result in a SocketConnection. Every constructor funnels into
 * the InetAddress constructor, which validates its arguments through Assert. The String forms
 * resolve names first, so a lookup failure surfaces as UnknownHostException at construction rather
 * than at connect time. Only the timeout can change after construction.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ActiveSocketConnector
  implements Connector
{

    private final InetAddress address; //server address
    private final int port; // server port

    private final InetAddress localAddress; //bind to this local address
    private final int localPort; // bind to this local port

    /**
     * Null leaves the platform default in place; otherwise the value must be positive, as the
     * constructor checks.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    /**
     * Not final because setTimeout can change it; it is read on each openConnection, so a change
     * affects only later connections.
     */
    private long timeout; // connection timeout in milliseconds - 0 = forever

    public ActiveSocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, Integer receiveBufferSize, Integer sendBufferSize) {
        Assert.notNull(address);
        this.address = address;
        // The failure message is the first messages entry followed by the rejected port.
        Assert.inRangeExclusive(port, 0L, 65536L, (new StringBuffer()).append(ActiveSocketConnector.messages[0]).append(port).toString());
        this.port = port;
        // A null localAddress means the socket is not bound before connect, and localPort is then
        // ignored.
        this.localAddress = localAddress;
        this.localPort = localPort;
        Assert.isTrue(receiveBufferSize == null || receiveBufferSize.intValue() > 0, ActiveSocketConnector.messages[1]);
        this.receiveBufferSize = receiveBufferSize;
        Assert.isTrue(sendBufferSize == null || sendBufferSize.intValue() > 0, ActiveSocketConnector.messages[1]);
        this.sendBufferSize = sendBufferSize;
        // Routed through setTimeout so the non-negative check also applies at construction.
        setTimeout(timeout);
    }

    public ActiveSocketConnector(String address, int port, String localAddress, int localPort, long timeout, Integer receiveBufferSize, Integer sendBufferSize)
      throws UnknownHostException
    {
        // Both names are resolved here; a null local name stays null, meaning no local bind.
        this(InetAddress.getByName(address), port, localAddress == null ? null : InetAddress.getByName(localAddress), localPort, timeout, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize)
    {
        // No local binding and a timeout of 0, which connect treats as no timeout.
        this(address, port, null, 0, 0L, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize)
      throws IOException
    {
        this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
    }

    public String getAddress() {
        return address.getHostAddress();
    }

    public int getPort() {
        return port;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, ActiveSocketConnector.messages[2]);
        this.timeout = timeout;
    }

    public Connection openConnection()
      throws IOException
    {
        Socket socket = new Socket();
        // Buffer sizes are set before connect, since the receive buffer size can affect the window
        // negotiated during the TCP handshake.
        if (receiveBufferSize != null)
            socket.setReceiveBufferSize(receiveBufferSize.intValue());
        if (sendBufferSize != null)
            socket.setSendBufferSize(sendBufferSize.intValue());
        if (localAddress != null)
            socket.bind(new InetSocketAddress(localAddress, localPort));
        // The timeout is narrowed to int, the type Socket.connect takes.
        socket.connect(new InetSocketAddress(address, port), (int)timeout);
        return new SocketConnection(socket);
    }

    /**
     * Nothing is held between calls; each Socket belongs to the SocketConnection returned for it.
     */
    public void close()
    {
    }

    private static final String messages[];

    /**
     * An array of exactly one char is XORed with a fixed value; other lengths pass through
     * unchanged.
     */
    private static char[] toChars(String str)
    {
        char value[] = str.toCharArray();
        if (value.length == 1)
            value[0] ^= 'L';
        return value;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the resulting string is
     * interned.
     */
    private static String decode(char value[])
    {
        for (int i = 0; i < value.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 55;
                break;
            case 1:
                key = 93;
                break;
            case 2:
                key = 31;
                break;
            case 3:
                key = 83;
                break;
            default:
                key = 76;
                break;
            }
            value[i] ^= key;
        }

        return (new String(value)).intern();
    }

    /**
     * Filled once at class load; entry 0 is used for the port check, entry 1 for both buffer
     * checks and entry 2 for the timeout check.
     */
    static 
    {
        messages = new String[] {
            decode(toChars("")), decode(toChars("")), decode(toChars(""))
        };
    }
}

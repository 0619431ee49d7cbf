/*
 * Adapts a connected Socket to the Connection interface. Local and remote address and port are
 * captured once in the constructor, so they stay readable after close. Timeout, streams and closed
 * state are read from the live socket.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnection
  implements Connection
{

    public SocketConnection(Socket socket)
    {
        Assert.notNull(socket);
        this.socket = socket;
        // The socket must already be connected; getInetAddress returns null otherwise, and the
        // call on the next line would then throw.
        localAddress = this.socket.getLocalAddress().getHostAddress();
        localPort = this.socket.getLocalPort();
        remoteAddress = this.socket.getInetAddress().getHostAddress();
        remotePort = this.socket.getPort();
    }

    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public String getLocalAddress()
    {
        return localAddress;
    }

    public int getLocalPort()
    {
        return localPort;
    }

    public long getTimeout()
      throws IOException
    {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout)
      throws IOException
    {
        // Sets the read timeout for the input stream; 0 means reads block indefinitely.
        socket.setSoTimeout((int)timeout);
    }

    public InputStream getInputStream()
      throws IOException
    {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream()
      throws IOException
    {
        return socket.getOutputStream();
    }

    public void close()
    {
        // Closing the socket also closes both of its streams.
        IOTools.close(socket);
    }

    public boolean isClosed()
    {
        return socket.isClosed();
    }

    /**
     * SSLSocketConnection uses this raw socket to layer TLS on top.
     */
    public Socket getSocket()
    {
        return socket;
    }

    private final Socket socket;
    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
}

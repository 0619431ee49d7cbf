/*
 * Layers TLS over an existing SocketConnection by wrapping its socket with the given
 * SSLSocketFactory. Streams and timeouts come from the SSL socket, while addresses and closed
 * state come from the wrapped connection. Two flags decide what close does: shutdownSSL closes the
 * SSL layer and owner closes the wrapped connection. toSocketConnection hands back the plain
 * connection and clears owner, so a later close leaves it open.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SSLSocketConnection
  implements Connection
{

    public SSLSocketConnection(SocketConnection connection, SSLSocketFactory factory)
      throws IOException
    {
        Assert.notNull(connection);
        this.connection = connection;
        // With autoClose false, closing the SSL socket leaves the wrapped socket open. The
        // handshake is not started here; it begins on first I/O.
        socket = (SSLSocket)factory.createSocket(connection.getSocket(), connection.getRemoteAddress(), connection.getRemotePort(), false);
        // By default close closes the wrapped connection but not the SSL layer.
        owner = true;
        shutdownSSL = false;
    }

    public String getRemoteAddress()
    {
        return connection.getRemoteAddress();
    }

    public int getRemotePort()
    {
        return connection.getRemotePort();
    }

    public String getLocalAddress()
    {
        return connection.getLocalAddress();
    }

    public int getLocalPort()
    {
        return connection.getLocalPort();
    }

    public long getTimeout()
      throws IOException
    {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout)
      throws IOException
    {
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
        // The SSL socket is closed before the wrapped connection.
        if(shutdownSSL)
            IOTools.close(socket);
        if(owner)
            connection.close();
    }

    public boolean isClosed()
    {
        // Reflects the wrapped socket, not the SSL socket.
        return connection.isClosed();
    }

    public SSLSocket getSocket()
    {
        return socket;
    }

    public boolean isOwner()
    {
        return owner;
    }

    public void setOwner(boolean owner)
    {
        this.owner = owner;
    }

    public boolean isShutdownSSL()
    {
        return shutdownSSL;
    }

    public void setShutdownSSL(boolean shutdownSSL)
    {
        this.shutdownSSL = shutdownSSL;
    }

    public SocketConnection toSocketConnection()
    {
        // Clearing owner first means closing this wrapper afterwards leaves the returned
        // connection usable.
        setOwner(false);
        return connection;
    }

    private final SocketConnection connection;
    private final SSLSocket socket;
    private boolean owner;
    private boolean shutdownSSL;
}

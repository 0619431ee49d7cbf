package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to a remote peer, with its streams and endpoints.
 */
public interface Connection
{

    String getRemoteAddress();

    int getRemotePort();

    String getLocalAddress();

    int getLocalPort();

    long getTimeout()
      throws IOException;

    void setTimeout(long timeout)
      throws IOException;

    InputStream getInputStream()
      throws IOException;

    OutputStream getOutputStream()
      throws IOException;

    void close();

    boolean isClosed();
}

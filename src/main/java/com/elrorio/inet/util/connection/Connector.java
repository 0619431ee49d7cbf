package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens connections, actively to a server or passively from a listening socket.
 */
public interface Connector
{

    String getAddress();

    int getPort();

    long getTimeout()
      throws IOException;

    void setTimeout(long timeout)
      throws IOException;

    Connection openConnection()
      throws IOException;

    void close();
}

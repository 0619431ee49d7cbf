/*
 * Presents the process's standard input and output as a Connection, with empty addresses, port 0
 * and timeout 0. setTimeout and close do nothing, so isClosed stays false and System.in and
 * System.out are never closed.
 */
package com.elrorio.inet.util.connection;

import java.io.InputStream;
import java.io.OutputStream;

public class ConsoleConnection
        implements Connection {

    public ConsoleConnection() {
    }

    public String getRemoteAddress() {
        return "";
    }

    public int getRemotePort() {
        return 0;
    }

    public String getLocalAddress() {
        return "";
    }

    public int getLocalPort() {
        return 0;
    }

    public long getTimeout() {
        return 0L;
    }

    public void setTimeout(long timeout) {
    }

    public InputStream getInputStream() {
        return System.in;
    }

    public OutputStream getOutputStream() {
        return System.out;
    }

    public void close() {
    }

    public boolean isClosed() {
        return false;
    }
}

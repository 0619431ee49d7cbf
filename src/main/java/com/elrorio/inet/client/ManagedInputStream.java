package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream decorator that can open the FTP session before reading and
 * optionally close it after the stream is closed.
 */
public class ManagedInputStream extends InputStream {

  private FtpClient connection;
  private boolean closeConnection;
  private InputStream stream;

  public ManagedInputStream(FtpClient connection, boolean connect, boolean closeConnection, String file, long position) throws IOException, FtpException {
    this.connection = connection;
    if (connect) {
      this.connection.connectAndLogin();
    }
    this.stream = connection.openInputStream(file, position);
    this.closeConnection = closeConnection;
  }

  /**
   * @see java.io.InputStream#read()
   */
  public int read() throws IOException {
    return stream.read();
  }

  /**
   * @see java.io.InputStream#read(byte[])
   */
  public int read(byte[] b) throws IOException {
    return stream.read(b);
  }

  /**
   * @see java.io.InputStream#read(byte[],int,int)
   */
  public int read(byte[] b, int off, int len) throws IOException {
    return stream.read(b, off, len);
  }

  /**
   * Closes the stream and, if requested, the session.
   */
  public void close() throws IOException {
    IOTools.close(stream);
    try {
      connection.getServerInfo();
    } catch (FtpException e) {
    }
    if (closeConnection) {
      connection.closeSession();
    }
  }

  @Override
  public synchronized int available() throws IOException {
    return stream.available();
  }

  @Override
  public synchronized long skip(long n) throws IOException {
    return stream.skip(n);
  }


}

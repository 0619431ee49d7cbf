package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream decorator that can open the FTP session before writing and
 * optionally close it after the stream is closed.
 */
public class ManagedOutputStream extends OutputStream {

  private OutputStream stream;
  private boolean closeConnection;
  private FtpClient connection;

  public ManagedOutputStream(FtpClient connection, boolean connect, boolean closeConnection, String name, long size, boolean share) throws FtpException, IOException {
    this.connection = connection;
    this.closeConnection = closeConnection;
    if (connect) {
      this.connection.connectAndLogin();
    }
    this.stream = connection.openOutputStream(name, size, share);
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

  /**
   * @see java.io.OutputStream#flush()
   */
  public void flush() throws IOException {
    stream.flush();
  }

  /**
   * @see java.io.OutputStream#write(byte[])
   */
  public void write(byte[] b) throws IOException {
    stream.write(b);
  }

  /**
   * @see java.io.OutputStream#write(byte[],int,int)
   */
  public void write(byte[] b, int off, int len) throws IOException {
    stream.write(b, off, len);
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException {
    stream.write(b);
  }
}

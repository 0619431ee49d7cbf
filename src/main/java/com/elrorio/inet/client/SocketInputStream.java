/*
 * Wraps a data socket's input stream, passing every read, skip and mark call straight through.
 * close also shuts the socket and then calls getServerInfo on the control connection.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

final class SocketInputStream extends InputStream {
  private final FtpClient connection;
  private final InputStream in;
  private final Socket data;

  public SocketInputStream(FtpClient conn, Socket data) throws IOException {
    super();
    this.connection = conn;
    this.data = data;
    // The stream is fetched once here, so a socket that cannot supply one fails construction
    // rather than the first read.
    this.in = this.data.getInputStream();
  }

  public int available() throws IOException {
    return in.available();
  }

  /**
   * Closes the stream and the data socket, then calls getServerInfo on the
   * connection, ignoring FTP errors.
   *
   * @throws IOException I/O Error
   */
  public void close() throws IOException {
    IOTools.close(in);
    IOTools.close(data);

    try {

      // Called only after the data socket is closed. Any FtpException from it is dropped, so close
      // does not report it.
      connection.getServerInfo();

    } catch (FtpException fe) {
    }
  }

  public void mark(int readlimit) {
    in.mark(readlimit);
  }

  public boolean markSupported() {
    return in.markSupported();
  }

  public int read() throws IOException {
    return in.read();
  }

  public int read(byte[] bytes) throws IOException {
    return in.read(bytes);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return in.read(b, off, len);
  }

  public void reset() throws IOException {
    in.reset();
  }

  public long skip(long n) throws IOException {
    return in.skip(n);
  }
}

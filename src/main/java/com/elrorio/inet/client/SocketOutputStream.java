package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class SocketOutputStream extends OutputStream {
  private final FtpClient connection;
  private final OutputStream out;
  private final Socket data;

  /**
   * Constructs an instance from the specified connection and data socket.
   * 
   * @param conn
   *          FTP connection to control
   * @param data
   *          data socket to write to
   * @throws IOException
   *           Error creating output stream
   */
  public SocketOutputStream(FtpClient conn, Socket data) throws IOException {
    super();
    this.connection = conn;
    this.data = data;
    this.out = this.data.getOutputStream();
  }

  /**
   * Closes the stream and the data socket, then calls getServerInfo on the
   * connection, ignoring FTP errors.
   * 
   * @throws IOException
   *           Error closing stream
   */
  public void close() throws IOException {
    IOTools.close(out);
    IOTools.close(data);

    try {

      connection.getServerInfo();

    } catch (FtpException fe) {
    }
  }

  public void flush() throws IOException {
    out.flush();
  }

  public void write(int b) throws IOException {
    out.write(b);
  }

  public void write(byte[] b) throws IOException {
    out.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}

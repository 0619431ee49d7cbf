/*
 * Exposes a ClientConnection's output stream for one transfer and forwards writes and flush to it.
 * close closes the stream, disconnects the channel and calls session.authenticate again.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

final class SessionOutputStream extends OutputStream {
  private final FtpProtocol session;
  private final ClientConnection channel;
  private final OutputStream stream;

  public SessionOutputStream(FtpProtocol session, ClientConnection channel) throws FtpException {
    this.session = session;
    this.channel = channel;
    this.stream = this.channel.getOutputStream();
  }

  /**
   * An FtpException from authenticate is ignored, but an IOException can still come from the
   * channel steps before it.
   */
  public void close() throws IOException {
    IOTools.close(stream);
    channel.disconnect();
    try {
      session.authenticate();
    } catch (FtpException ex) { /* continue */ }
  }

  public void flush() throws IOException {
    stream.flush();
  }

  public void write(int b) throws IOException {
    stream.write(b);
  }

  public void write(byte[] b) throws IOException {
    stream.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    stream.write(b, off, len);
  }
}

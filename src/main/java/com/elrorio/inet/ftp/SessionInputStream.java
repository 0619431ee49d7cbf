/*
 * Exposes a ClientConnection's input stream for one transfer and ties its end to the FtpProtocol
 * session. Reading, marking, resetting and skipping all go straight to the wrapped stream. close
 * closes that stream, disconnects the channel and then calls session.authenticate again.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

class SessionInputStream extends InputStream {
  private final FtpProtocol session;
  private final ClientConnection channel;
  private final InputStream stream;

  /**
   * The stream is fetched once here, and an FtpException from getInputStream propagates.
   */
  public SessionInputStream(FtpProtocol session, ClientConnection channel) throws FtpException {
    this.session = session;
    this.channel = channel;
    this.stream = this.channel.getInputStream();
  }

  public int available() throws IOException {
    return stream.available();
  }

  public int read() throws IOException {
    return stream.read();
  }

  /**
   * Runs in a fixed order: stream, then channel, then authenticate. An FtpException from
   * authenticate is swallowed, so close never fails for that reason.
   */
  public void close() {
    IOTools.close(stream);
    channel.disconnect();
    try {
      session.authenticate();
    } catch (FtpException ex) { /* continue */ }
  }

  public void reset() throws IOException {
    stream.reset();
  }

  public boolean markSupported() {
    return stream.markSupported();
  }

  public void mark(int readlimit) {
    stream.mark(readlimit);
  }

  public long skip(long n) throws IOException {
    return stream.skip(n);
  }

  public int read(byte[] b) throws IOException {
    return stream.read(b);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return stream.read(b, off, len);
  }
}

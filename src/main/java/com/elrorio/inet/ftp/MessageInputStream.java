/*
 * Wraps the input stream that a CommandChannel returns for a named item from a start offset, and
 * passes reads, skip and available straight through. The constructor can connect the channel
 * first. close always closes the stream, then disconnects the channel when expungeOnClose is set.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

public class MessageInputStream extends InputStream {
  private CommandChannel folder;
  private boolean expungeOnClose;
  private InputStream stream;

  /**
   * When getMessage is true, connect runs before getInputStream. A failure in either call
   * propagates and no stream is kept.
   */
  public MessageInputStream(CommandChannel folder,
                            boolean getMessage,
                            boolean expungeOnClose,
                            String name,
                            long startIndex) throws IOException, FtpException {
    this.folder = folder;
    if (getMessage)
      this.folder.connect();
    stream = this.folder.getInputStream(name, startIndex);
    this.expungeOnClose = expungeOnClose;
  }

  public int read() throws IOException {
    return stream.read();
  }

  public int read(byte[] bytes) throws IOException {
    return stream.read(bytes);
  }

  public int read(byte[] bytes, int i1, int i2) throws IOException {
    return stream.read(bytes, i1, i2);
  }

  /**
   * The stream is closed before the channel is disconnected, and close declares no IOException.
   */
  public void close() {
    IOTools.close(stream);
    if (expungeOnClose) {
      folder.disconnect();
    }
  }

  public synchronized int available() throws IOException {
    return stream.available();
  }

  public synchronized long skip(long l) throws IOException {
    return stream.skip(l);
  }
}

/*
 * Wraps the output stream that a CommandChannel returns for a named item, start offset and append
 * setting, and forwards writes and flush unchanged. The constructor can connect the channel first.
 * close closes the stream, then disconnects the channel when expungeOnClose is set.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

public class MessageOutputStream extends OutputStream {
  private boolean expungeOnClose;
  private OutputStream stream;
  private CommandChannel folder;

  /**
   * When getMessage is true, connect must succeed before getOutputStream is called. Exceptions
   * from either call reach the caller.
   */
  public MessageOutputStream(CommandChannel folder,
                             boolean getMessage,
                             boolean expungeOnClose,
                             String name,
                             long startIndex,
                             boolean append) throws FtpException, IOException {
    this.folder = folder;
    this.expungeOnClose = expungeOnClose;
    if (getMessage)
      this.folder.connect();
    stream = folder.getOutputStream(name, startIndex, append);
  }

  /**
   * The stream is closed first so buffered data goes out before any disconnect.
   */
  public void close() {
    IOTools.close(stream);
    if (expungeOnClose) {
      folder.disconnect();
    }
  }

  public void flush() throws IOException {
    stream.flush();
  }

  public void write(byte[] bytes) throws IOException {
    stream.write(bytes);
  }

  public void write(byte[] bytes, int i1, int i2) throws IOException {
    stream.write(bytes, i1, i2);
  }

  public void write(int i) throws IOException {
    stream.write(i);
  }
}

/*
 * Adapts an OutputStream to a session. Each write becomes one ChannelDataMessage2, sized by the
 * session's maximum packet size and tagged with the current messageId, and is sent through
 * writePacket.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public final class MessageOutputStream extends OutputStream {

  /**
   * Declared volatile so an id set by one thread is seen by the next write. It starts at 1.
   */
  private volatile long messageId = 1;
  private final AbstractSession2 connection;

  protected MessageOutputStream(AbstractSession2 connection) {
    super();
    this.connection = connection;
  }

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public void close() {
    // Closing has no effect
  }
  
  /**
   * Only the low eight bits of i are sent, as a one-byte message.
   */
  public void write(int i) throws IOException {
    write(new byte[] {(byte) (i & 0xFF)});
  }
  
  public synchronized void write(byte[] bytes) throws IOException {
    Assert.notNull(bytes);
    ChannelDataMessage2 channelDataMessage = new ChannelDataMessage2(connection.getMaxPacketSize(), messageId, bytes);
    connection.writePacket(channelDataMessage);
  }
  
  /**
   * Copies just the requested slice, so the one-argument write sends exactly length bytes.
   */
  public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
    Assert.isValidArray(bytes, offset, length);
    byte[] buffer = new byte[length];
    System.arraycopy(bytes, offset, buffer, 0, buffer.length);
    write(buffer);
  }
  
} // MessageOutputStream

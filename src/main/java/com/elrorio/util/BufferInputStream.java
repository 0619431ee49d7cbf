package com.elrorio.util;

import java.io.InputStream;

/**
 * <p>Implementation of an InputStream that operates directly on a a Buffer instance,
 * with support for byte array operations.</p>
 */
public final class BufferInputStream extends InputStream {

  private Buffer buffer;
  private int index;


  public BufferInputStream(Buffer b) {
    setBuffer(b);
  }

  /**
   * <p>Return the Buffer instance on which the BufferInputStream will operate.</p>
   *
   * @return Buffer instance
   */
  public Buffer getBuffer() {
    return buffer;
  }

  /**
   * <p>Set the Buffer instance on which the BufferInputStream will operate.</p>
   *
   * @param b Buffer instance
   */
  public void setBuffer(Buffer b) {
    Assert.notNull(b);
    buffer = b;
    reset();
  }

  public int available() {
    return buffer.getLength() - index;
  }

  public int read() {
    if (available() == 0) {
      return -1;
    }

    return buffer.getBuffer()[index++] & 0xFF;
  }

  public int read(byte[] b, int offset, int length) {
    Assert.isValidArray(b, offset, length);

    int available = available();

    if (available == 0) {
      return -1;
    }

    if (length > available) {
      length = available;
    }

    System.arraycopy(buffer.getBuffer(), index, b, offset, length);
    index += length;
    return length;
  }

  public void reset() {
    index = 0;
  }

}

package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of an OutputStream that operates directly on a Buffer object,
 * with support for byte array operations.
 */
public class BufferOutputStream extends OutputStream {

  private Buffer buffer;
  private int index;

  private static final String indexMessage = decodeString(toXorChars(""));


  /**
   * <p>Construct a BufferOutputStream instance with a Buffer on which to operate.</p>
   *
   * @param b Buffer instance
   */
  public BufferOutputStream(Buffer b) {
    setBuffer(b);
  }

  /**
   * <p>Return the Buffer instance on which the BufferOutputStream operates.</p>
   *
   * @return the internal Buffer instance
   */
  public Buffer getBuffer() {
    return buffer;
  }

  /**
   * <p>Set the Buffer instance on which the stream will operate.</p>
   *
   * @param b Buffer instance
   */
  public void setBuffer(Buffer b) {
    Assert.notNull(b);
    buffer = b;
    reset();
  }

  /**
   * <p>Return the index at which data written to the stream will be stored.</p>
   *
   * @return the write offset
   */
  public int getIndex() {
    return index;
  }

  /**
   * <p>Set the index at which data written to the stream will be stored.</p>
   *
   * @param i the write offset
   */
  public void setIndex(int i) {
    Assert.greaterOrEqual((long)i, 0, indexMessage);
    index = i;
  }

  /**
   * <p>Reset the stream.</p>
   */
  public void reset() {
    index = 0;
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException {
    buffer.set((byte)(b & 0xFF), index);
    ++index;
  }

  /**
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public void write(byte[] b, int offset, int length) throws IOException {
    buffer.set(b, offset, length, index);
    index += length;
  }

  private static char[] toXorChars(String arg) {
    char[] keys = arg.toCharArray();
    if (keys.length == 1) {
      keys[0] ^= 19;
    }
    return keys;
  }

  private static String decodeString(char[] keys) {

    for (int counter = 0; counter < keys.length; counter += 1) keys[counter] ^= counter % 5 == 0 ? 14 : counter % 5 == 1 ? 90 : counter % 5 == 2 ? 100 : counter % 5 == 3 ? 34 : 19;
    return new String(keys).intern();
  }

}

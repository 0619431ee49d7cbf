package com.elrorio.inet;

/**
 * Provides an abstract byte stream.
 */
public interface ByteStream {

  /**
   * Returns the internal buffer size.
   *
   * @return buffer size
   */
  public int size();

  /**
   * Writes a byte to the buffer.
   *
   * @param b byte to write
   */
  public void writeByte(byte b);

  /**
   * Writes bytes to the buffer.
   *
   * @param bytes bytes to write
   */
  public void writeBytes(byte[] bytes);

  /**
   * Writes a range of data to the buffer.
   *
   * @param bytes source bytes
   * @param offset the start offset
   * @param length number of bytes to add
   */
  public void writeRange(byte[] bytes, int offset, int length);

  /**
   * Returns all bytes in the buffer.
   *
   * @return bytes in buffer
   */
  public byte[] toByteArray();

  /**
   * Resets the buffer.
   */
  public void reset();
}

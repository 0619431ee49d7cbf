package com.elrorio.util;

/**
 * A simple input/output stream of bytes.  It is designed to provide thread safe read/write.
 */
public class ByteArrayStream {

  public static final int EOF = -1;

  private static final int DEFAULT_LENGTH = 10;

  private byte[] buf = null;
  private int readPos = 0;
  private int writePos = 0;

  public ByteArrayStream(byte[] buf) {
    Assert.notNull(buf);
    this.buf = (byte[])buf.clone();
    writePos = this.buf.length;
  }

  public ByteArrayStream(int size) {
    buf = new byte[size];
  }

  public ByteArrayStream() {
    this(DEFAULT_LENGTH);
  }


  /**
   * Return the number of bytes available for read
   *
   * @return number available
   */
  public synchronized int available() {
    return writePos - readPos;
  }

  /**
   * Write a single byte
   *
   * @param theByte to write
   */
  public synchronized void write(int theByte) {
    adjustSpace(1);
    buf[writePos++] = (byte)(theByte & 0xff);
  }

  /**
   * Write an array of bytes
   *
   * @param bytes to write
   * @param offset to start with
   * @param length to use
   */
  public synchronized void write(byte[] bytes, int offset, int length) {
    Assert.isValidArray(bytes, offset, length);
    adjustSpace(length);
    System.arraycopy(bytes, offset, buf, writePos, length);
    writePos += length;
  }

  /**
   * Write an array of bytes
   *
   * @param bytes to write
   */
  public void write(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  /**
   * Read a single byte
   *
   * @return byte to read
   */
  public synchronized int read() {
    if (available() == 0) {
      return EOF;
    }

    return buf[readPos++] & 0xFF;
  }

  /**
   * Return an array of bytes.  Actual number of bytes read is returned.
   *
   * @return bytes to read
   */
  public synchronized int read(byte[] b, int offset, int length) {
    Assert.isValidArray(b, offset, length);

    if (available() == 0) {
      return EOF;
    }

    int size = available() > length ? length : available();
    System.arraycopy(buf, readPos, b, offset, size);
    readPos += size;
    return size;
  }

  /**
   * Return an array of bytes.  Actual number of bytes read is returned.
   *
   * @return bytes to read
   */
  public int read(byte[] b) {
    return read(b, 0, b.length);
  }

  /**
   * this method ensures that required length is available starting at current writePos.
   *
   * @param required bytes
   */
  private void adjustSpace(int required) {
    if ((buf.length - writePos) < required) {
      int avail = available() + required;
      int size = buf.length > 0 ? buf.length : DEFAULT_LENGTH;
      while (size < avail) {
        size *= 2;
      }
      byte[] store = new byte[size];
      System.arraycopy(buf, readPos, store, 0, available());

      int tempAvail = available();
      buf = store;
      readPos = 0;
      writePos = tempAvail;
    }
  }

}

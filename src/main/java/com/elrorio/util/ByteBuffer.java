package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * This class provides a dynamic buffer of bytes. Whenever an instance of this object is created, it has an internal buffer that has a size defined by the alloc property.
 * This is designed as an expanded alternative to using the StringBuffer class because it is able to work with all sorts of byte data versus just being limited to String and char like the StringBuffer.
 */
public class ByteBuffer {

  private static int alloc = 8096;
  private byte[] buffer;
  private int bytes = 0;


  /**
   * Creates an instance of this object.
   */
  public ByteBuffer() {
    this(alloc);
  }

  /**
   * Creates an instance of this object with an internal byte-buffer set to the size alloc. Use this method if you already know how long the byte-buffer needs to get. This internal byte-buffer will just get reallocated if the bytes exceed this value later on.
   *
   * @param alloc size to create the internal byte-buffer
   */
  public ByteBuffer(int alloc) {
    ByteBuffer.alloc = alloc;
    buffer = new byte[alloc];
  }

  /**
   * Construct a ByteBuffer instance from the specified byte[].
   *
   * @param buffer the byte[] with which to initialise the ByteBuffer
   */
  public ByteBuffer(byte[] buffer) {
    this.buffer = buffer;
    bytes += buffer.length;
  }

  /**
   * Append another bytebuffer to this bytebuffer.
   *
   * @param bBuff the bytebuffer to append
   */
  public void append(ByteBuffer bBuff) {
    append(bBuff.toByteArray());
  }

  /**
   * Append a region of a byte array to the end of the internal byte buffer.
   *
   * @param b   byte array to append
   * @param off offset inside byte-array to start copying from
   * @param len length to append from byte-array
   */
  public void append(byte[] b, int off, int len) {
    if (b == null) {
      return;
    }

    expand(bytes + len);

    for (int x = 0; x < len; x++) {
      buffer[bytes++] = b[off + x];
    }
  }

  /**
   * Append a byte-buffer to the end of the internal byte-buffer.
   *
   * @param b byte array to append
   */
  public void append(byte[] b) {
    if (b == null) {
      return;
    }

    append(b, 0, b.length);
  }

  /**
   * Append a single byte.
   *
   * @param b byte to append
   */
  public void append(byte b) {
    byte[] tmp = new byte[1];
    tmp[0] = b;
    append(tmp, 0, tmp.length);
  }

  /**
   * Append a String at the end of the internal byte-buffer.
   *
   * @param str     String to append
   * @param charset the charset to use for String to byte conversion
   * @throws UnsupportedEncodingException if the specified charset did not exist.
   */
  public void append(String str, String charset) throws UnsupportedEncodingException {
    byte[] b = null;

    if (str == null) {
      return;
    }

    if (charset != null) {
      b = str.getBytes(charset);
    }
    else {
      b = str.getBytes();
    }

    append(b);
  }

  /**
   * Append a char array to the end of the internal byte buffer.
   *
   * @param chars the char array to append
   */
  public void append(char[] chars) {
    for (int x = 0; x < chars.length; x++) {
      append(chars[x]);
    }
  }

  /**
   * Append a char to the end of the internal byte buffer.
   *
   * @param c char to append
   */
  public void append(char c) {
    append((byte)c);
  }

  /**
   * Increase the size of the internal buffer.
   *
   * @param len bytes to expand
   */
  private void expand(int len) {
    if (len > buffer.length) {
      // increase array size by 10%
      byte[] nbuffer = new byte[(int)(len * 1.1)];
      System.arraycopy(buffer, 0, nbuffer, 0, bytes);
      buffer = nbuffer;

    }
  }

  /**
   * Return a byte array representing the internal buffer.
   *
   * @return a byte-array representation of this object
   */
  public byte[] toByteArray() {
    byte[] b = new byte[bytes];
    System.arraycopy(buffer, 0, b, 0, bytes);
    return b;
  }

  /**
   * Return a String representation of the internal byte-buffer. This uses the System default character set.
   *
   * @return a String representation of this object
   */
  public String toString() {
    return new String(buffer, 0, bytes);
  }

  /**
   * Return a String object of the internal byte-buffer.  This uses the specified charset to convert from byte to String format.
   *
   * @param charset the character set to use
   * @return String representation using the specified charset
   * @throws UnsupportedEncodingException if the specified character set is not valid
   */
  public String toString(String charset) throws UnsupportedEncodingException {
    return (new String(buffer, 0, bytes, charset));
  }

  /**
   * Return the size of the internal byte-buffer.
   *
   * @return the size of the byte buffer
   */
  public int length() {
    return bytes;
  }

  /**
   * Return a bytebuffer in a range of this bytebuffer
   *
   * @param start the start offset
   * @param end the end offset
   * @return the bytebuffer that was extracted
   */
  public ByteBuffer getBuffer(int start, int end) {
    int length = end - start;

    try {
      byte[] b = new byte[length];
      System.arraycopy(buffer, start, b, 0, length);

      return new ByteBuffer(b);
    }
    catch (Exception e) {
    }

    return new ByteBuffer();
  }

  /**
   * Return a bytebuffer from this starting at start to the end of this ByteBuffer.
   *
   * @param start the start offset
   * @return the ByteBuffer
   */
  public ByteBuffer getBuffer(int start) {
    return getBuffer(start, bytes);
  }

  /**
   * Return the index at which the specified byte is found in the internal byte-buffer.
   *
   * @param pattern the byte to look for
   * @param start   the index to start the search from
   * @return the index within the internal byte-buffer, or -1 if the value was not found
   */
  public int indexOf(byte pattern, int start) {
    byte[] array = new byte[1];
    array[0] = pattern;
    return (indexOf(array, start));
  }

  /**
   * Return the index at which the specified byte is found in the internal byte-buffer.  This is an alias for {@link #indexOf(byte,int)} where start=0.
   *
   * @param pattern the byte to look for
   * @return the index within the internal byte-buffer, or -1 if the value was not found
   */
  public int indexOf(byte pattern) {
    return (indexOf(pattern, 0));
  }

  /**
   * Perform an indexOf search for a byte array starting at offset start.
   *
   * @param b     pattern to look for
   * @param start where to start search
   * @return the index to the start of the pattern matching, or -1 if the array wasn't found
   */
  public synchronized int indexOf(byte[] b, int start) {
    int matched = 0;
    int pos = -1;

    for (int x = start; x < bytes; x++) {
      byte c = buffer[x];

      if (b[matched] == c) {
        matched++;
      }
      else {
        if (matched != 0) {
          // restart the search one byte after the previous partial match began
          x -= matched;
          matched = 0;
          continue;
        }
      }

      if (matched == b.length) {
        pos = x - b.length + 1;
        break;
      }
    }

    return (pos);
  }

  /**
   * Perform an indexOf search for a byte array. This is an alias for, {@link #indexOf(byte[],int)} where start=0.
   *
   * @param b pattern to look for
   * @return the index to the start of the pattern matching, or -1 array wasn't found
   */
  public int indexOf(byte[] b) {
    return (indexOf(b, 0));
  }

  /**
   * Perform an indexOf search for a String pattern starting at offset start.
   *
   * @param pattern pattern to look for
   * @param charset character set to use
   * @param start   where to start search
   * @return the index to the start of the pattern matching, or -1 if the pattern wasn't found
   * @throws UnsupportedEncodingException if the specified charset is not supported
   */
  public int indexOf(String pattern, String charset, int start) throws UnsupportedEncodingException {
    int index = -1;
    index = indexOf(pattern.getBytes(charset), start);
    return (index);
  }

  /**
   * Test for existence of a set of patterns in this ByteBuffer instance.
   *
   * @param patterns to test for
   * @param andTest if true, require all patterns, if false, require any pattern
   * @return  true if the patterns are present, else false, if andTest=true.<br/>
   *          true if any element of pattens are present, else false, if andTest=false.
   */
  public boolean contains(byte[] patterns, boolean andTest) {
    if (!andTest) {
      for (int i = 0; i < patterns.length; ++i) {
        if (indexOf(patterns[i]) != -1) {
          return true;
        }
      }
      return false;
    }
    else {
      return (indexOf(patterns)) != -1;
    }
  }

  /**
   * Test for existence of a set of patterns in this ByteBuffer instance.  This method is equivalent to calling {@link #contains(byte[], boolean)}
   * with the andTest parameter set to false.
   *
   * @param patterns array of byte-array patterns
   * @return          true if any element of pattens are present, else false
   */
  public boolean contains(byte[] patterns) {
    return contains(patterns, false);
  }

  /**
   * Perform an indexOf search for a String pattern. This is an alias for, {@link #indexOf(String,String,int)} where start=0.
   *
   * @param pattern pattern to look for
   * @param charset character set to use
   * @return the index to the start of the pattern matching, or -1 if the pattern wasn't found
   * @throws UnsupportedEncodingException if the specified charset is not invalid
   */
  public int indexOf(String pattern, String charset) throws UnsupportedEncodingException {
    return (indexOf(pattern, charset, 0));
  }

  /**
   * Test if the contents of this ByteBuffer start with the specified String.
   *
   * @param pattern the String to search for
   * @param charset the charset to use when constructing ByteBuffer String representation
   * @return true if the ByteBuffer starts with the specified String, false otherwise
   * @throws UnsupportedEncodingException if the specified charset is not valid
   */
  public boolean startsWith(String pattern, String charset) throws UnsupportedEncodingException {
    String temp = toString(charset);
    return (temp.startsWith(pattern));
  }

  /**
   * Test if the contents of this ByteBuffer end with the specified String.
   *
   * @param pattern the String to search for
   * @param charset the charset to use when constructing ByteBuffer String representation
   * @return true if the ByteBuffer ends with the specified String, false otherwise
   * @throws UnsupportedEncodingException if the specified charset is not valid
   */
  public boolean endsWith(String pattern, String charset) throws UnsupportedEncodingException {
    String temp = toString(charset);
    return (temp.endsWith(pattern));
  }

  /**
   * Test if the contents of this ByteBuffer equal the specified String.
   *
   * @param pattern the String to search for
   * @param charset the charset to use when constructing ByteBuffer String representation
   * @return true if the ByteBuffer equals the specified String, false otherwise
   * @throws UnsupportedEncodingException if the specified charset is not valid
   */
  public boolean equals(String pattern, String charset) throws UnsupportedEncodingException {
    String temp = toString(charset);
    return (temp.equals(pattern));
  }

  /**
   * Test if two ByteBuffer objects are equal.
   *
   * @param rhs the ByteBuffer with which to compare
   * @return true if the two ByteBuffer objects are equal, false otherwise.
   */
  public boolean equals(Object rhs) {
    if (rhs instanceof ByteBuffer) {
      byte[] rhsb = ((ByteBuffer)rhs).toByteArray();
      byte[] tb = toByteArray();

      if (rhsb.length != tb.length) {
        return (false);
      }

      boolean res = true;

      for (int x = 0; x < rhsb.length; x++) {
        if (rhsb[x] != tb[x]) {
          res = false;
          break;
        }
      }

      return (res);
    }

    return (false);
  }

}

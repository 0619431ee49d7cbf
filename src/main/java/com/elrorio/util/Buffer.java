package com.elrorio.util;

/**
 * <p>Implementation of a dynamically resizing byte buffer.</p>
 */
public final class Buffer {

  private byte[] buffer;
  private int index;

  private static final String[] messages = {
    decodeString(toXorChars("")), 
    decodeString(toXorChars(""))
  };

  /**
   * <p>Construct a Buffer instance with the specified initial buffer length.</p>
   *
   * @param capacity initial buffer capacity
   */
  public Buffer(int capacity) {
    buffer = new byte[capacity];
    index = 0;
  }

  /**
   * <p>Return the current buffer capacity.</p>
   *
   * @return the capacity
   */
  public int getCapacity() {
    return buffer.length;
  }

  /**
   * <p>Return the buffer length.</p>
   *
   * @return the length
   */
  public int getLength() {
    return index;
  }

  /**
   * <p>Set the buffer length.  Warning, setting the buffer to a size greater than the current buffer capacity causes the buffer to be reallocated.</p>
   *
   * @param length the length
   */
  public void setLength(int length) {
    Assert.greaterOrEqual((long)length, 0, messages[1]);

    if (buffer.length < length) {
      allocate(length - index);
    }

    index = length;
  }

  /**
   * <p>Available buffer space.</p>
   *
   * @return the available buffer space
   */
  public int available() {
    return buffer.length - index;
  }

  /**
   * <p>Ensure the buffer has room for the specified number of additional bytes.</p>
   *
   * @param length number of additional bytes required
   */
  public void allocate(int length) {
    if (available() > length) {
      return;
    }

    int extra = length - available();
    byte[] newBuffer = new byte[(int)((buffer.length + extra) * 1.5)];
    System.arraycopy(buffer, 0, newBuffer, 0, index);

    buffer = newBuffer;
  }

  /**
   * <p>Access the internally maintained byte[] buffer.</p>
   *
   * @return the byte[] buffer
   */
  public byte[] getBuffer() {
    return buffer;
  }

  /**
   * <p>Append a single byte of data to the buffer.</p>
   *
   * @param b byte to append
   * @return this Buffer instance
   */
  public Buffer append(byte b) {
    allocate(1);
    buffer[index] = b;
    ++index;
    return this;
  }

  /**
   * <p>Append a byte[] of data.</p>
   *
   * @param b byte[] to append
   * @return this Buffer instance
   */
  public Buffer append(byte[] b) {
    return append(b, 0, b.length);
  }

  /**
   * <p>Append a subset of a byte[].</p>
   *
   * @param b byte[] to append
   * @param offset offset at which to start copying data from the source array
   * @param length number of array elements to copy
   * @return this Buffer instance
   */
  public Buffer append(byte[] b, int offset, int length) {
    Assert.isValidArray(b, offset, length);
    allocate(length);
    System.arraycopy(b, offset, buffer, index, length);
    index += length;
    return this;
  }

  /**
   * <p>Insert a byte[] of data into the buffer.</p>
   *
   * @param targetOffset the destination offset within the buffer at which to insert the data
   * @param b the byte[] data to insert
   * @param sourceOffset the offset within the byte[] to start reading from
   * @param sourceLength number of byte[] elements to copy
   * @return this Buffer instance
   */
  public Buffer insert(int targetOffset, byte[] b, int sourceOffset, int sourceLength) {
    Assert.inRangeInclusive((long)targetOffset, 0, index, messages[0]);
    Assert.isValidArray(b, sourceOffset, sourceLength);

    int targetIndex = targetOffset + sourceLength, moveQuantity = index - targetOffset, newIndex = targetOffset + moveQuantity + sourceLength - index;
    allocate(newIndex);
    System.arraycopy(buffer, targetOffset, buffer, targetIndex, moveQuantity);
    System.arraycopy(b, sourceOffset, buffer, targetOffset, sourceLength);
    index += sourceLength;
    return this;
  }

  /**
   * <p>Extract a byte from the buffer at the specified offset.</p>
   *
   * @param offset the offset at which to access the buffer
   * @return the byte at the specified offset
   */
  public byte get(int offset) {
    Assert.inRangeInclusive((long)offset, 0, index - 1, messages[0]);
    return buffer[offset];
  }

  /**
   * <p>Update the byte at the specified offset with the specified byte.</p>
   *
   * @param b the byte data
   * @param offset the offset at which to insert the byte data
   */
  public void set(byte b, int offset) {
    Assert.inRangeInclusive((long)offset, 0, index, messages[0]);

    if (offset < index) {
      buffer[offset] = b;
    }
    else {
      append(b);
    }
  }

  /**
   * <p>Update the buffer with the specified data.</p>
   *
   * @param data source byte[]
   * @param offset offset within the source to copy from
   * @param length number of bytes to copy from the source byte[]
   * @param index index at which to add the specified data into the buffer
   */
  public void set(byte[] data, int offset, int length, int index) {
    Assert.isValidArray(data, offset, length);
    Assert.inRangeInclusive((long)index, 0, this.index, messages[0]);

    int difference = length - (this.index - index);

    if (difference > 0) {
      allocate(difference);
    }

    System.arraycopy(data, offset, buffer, index, length);
    this.index = index + length;
  }

  /**
   * <p>Compare the start of the buffer with the specified byte[].</p>
   *
   * @param data the byte[] value with which to perform the comparison
   * @return true if the start of the buffer starts with the specified byte[] data, false otherwise
   */
  public boolean startsWith(byte[] data) {
    if (getLength() < data.length) {
      return false;
    }

    for (int i = 0; i < data.length; ++i) {
      if (data[i] != get(i)) {
        return false;
      }
    }

    return true;
  }

  /**
   * <p>Compare the end of the buffer with the specified byte[].</p>
   *
   * @param data the byte[] with which to perform the comparison.
   * @return true if the end of the buffer contains the specified byte[] data, false otherwise
   */
  public boolean endsWith(byte[] data) {
    if (getLength() < data.length) {
      return false;
    }

    for (int i = 0, j = getLength() - data.length; i < data.length; ++i, ++j) {
      if (data[i] != get(j)) {
        return false;
      }
    }

    return true;
  }

  /**
   * <p>Delete a section of the buffer from the specified offset to the end of the buffer.</p>
   *
   * @param offset the offset at which to start deleting the data from the buffer
   * @return this Buffer instance
   */
  public Buffer delete(int offset) {
    Assert.inRangeInclusive((long)offset, 0, index - 1, messages[0]);
    index = offset;
    return this;
  }

  /**
   * Delete a section of the buffer from the specified offsets.
   *
   * @param start start offset from which to delete
   * @param finish finish offset to delete to
   * @return this Buffer instance
   */
  public Buffer delete(int start, int finish) {
    Assert.inRangeInclusive((long)start, 0, finish, messages[0]);
    Assert.inRangeInclusive((long)finish, 0, index, messages[0]);
    System.arraycopy(buffer, finish, buffer, start, index - finish);
    index -= (finish - start);
    return this;
  }

  /**
   * <p>Reverse the order of the buffer.</p>
   *
   * @return reference to itself
   */
  public Buffer reverse() {
    for (int i = 0, j = index - 1; i < j; ++i, --j) {
      byte temp = buffer[i];
      buffer[i] = buffer[j];
      buffer[j] = temp;
    }

    return this;
  }

  /**
   * <p>Return the offset of the specified byte value.</p>
   *
   * @param b the byte value to search for
   * @return the offset at which the specified byte value occurs, or -1 if it is not present.
   */
  public int find(byte b) {
    for (int i = 0; i < index; ++i) {
      if (b == buffer[i]) {
        return i;
      }
    }

    return -1;
  }

  /**
   * <p>Clear the buffer.  This is an alias for {@link #setLength} 0.</p>
   */
  public void reset() {
    index = 0;
  }

  /**
   * <p>Return a byte array representing the content of the buffer.</p>
   *
   * @return the byte[] representation of the buffer.
   */
  public byte[] toByteArray() {
    byte[] data = new byte[index];
    System.arraycopy(buffer, 0, data, 0, index);
    return data;
  }


  private static char[] toXorChars(String arg) {
    char[] keys = arg.toCharArray();
    if (keys.length == 1) {
      keys[0] ^= 12;
    }
    return keys;
  }

  private static String decodeString(char[] keys) {

    for (int counter = 0; counter < keys.length; counter += 1) keys[counter] ^= counter % 5 == 0 ? 23 : counter % 5 == 1 ? 55 : counter % 5 == 2 ? 35 : counter % 5 == 3 ? 8 : 12;
    return new String(keys).intern();
  }

}

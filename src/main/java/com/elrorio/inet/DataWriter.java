/*
 * Writes ints in big-endian order into an in-memory buffer; for example, writeInt(1) adds the
 * bytes 00 00 00 01. takeBytes returns everything written so far and empties the buffer, so the
 * next writes start a fresh array.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataWriter {

  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private final DataOutput output = new DataOutputStream(buffer);

  public void writeInt(int value) throws IOException {
    output.writeInt(value);
  }

  public byte[] takeBytes() {
    byte[] bytes = buffer.toByteArray();
    buffer.reset();
    return bytes;
  }
}

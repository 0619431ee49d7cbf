/*
 * Reads and writes a boolean as a single byte: true is written as TRUE_CODE (1) and false as 0,
 * while any nonzero byte reads back as true. The static helpers come in two pairs, the bit pair
 * going through UnsignedByte and the flag pair going through StreamUtils or a direct write after
 * null checks. Instances are immutable wrappers with shared TRUE and FALSE constants and
 * value-based equality.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanField2 {
  public static final int TRUE_CODE = 1;
  public static final BooleanField2 TRUE = new BooleanField2(true);
  public static final BooleanField2 FALSE = new BooleanField2(false);

  public static boolean readBit(InputStream input) throws IOException {
    // Any nonzero byte, such as 2 or 255, reads as true, so a read followed by a write does not
    // always reproduce the original byte.
    return UnsignedByte.read(input) != 0;
  }

  public static void writeBit(boolean value, OutputStream output)
      throws IOException {
    UnsignedByte.write(value ? TRUE_CODE : 0, output);
  }

  public static boolean readFlag(InputStream input) throws IOException {
    Assert.notNull(input);
    return StreamUtils.readByte(input) != 0;
  }

  public static BooleanField2 readValue(InputStream input) throws IOException {
    // The shared constants are returned, but the constructor is public, so callers should compare
    // with equals rather than ==.
    return readFlag(input) ? TRUE : FALSE;
  }

  public static void writeFlag(boolean value, OutputStream output)
      throws IOException {
    Assert.notNull(output);
    output.write(value ? TRUE_CODE : 0);
  }

  private final boolean value;

  public BooleanField2(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  public String toString() {
    // strings[0] is used for true and strings[1] for false.
    return value ? strings[0] : strings[1];
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof BooleanField2)) {
      return false;
    }
    BooleanField2 boolField = (BooleanField2) other;
    return value == boolField.value;
  }

  /**
   * Stays consistent with equals: equal values always give the same code, 1 for true and 0 for
   * false.
   */
  public int hashCode() {
    return value ? 1 : 0;
  }

  public void write(OutputStream output) throws IOException {
    writeFlag(value, output);
  }

  /**
   * Static fields are initialized in text order, so TRUE and FALSE are built before this table;
   * that works only because the constructor never reads strings.
   */
  private static final String[] strings = new String[]{
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars(""))
  };

  private static char[] toXorChars(String s) {
    char[] aC = s.toCharArray();
    if (aC.length == 1) {
      aC[0] = (char) (aC[0] ^ 0x7b);
    }
    return aC;
  }


  private static String fromXorChars(char[] aC) {
    for (int i = 0, l = aC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 82;
          break;
        case 1:
          k = 14;
          break;
        case 2:
          k = 42;
          break;
        case 3:
          k = 35;
          break;
        default:
          k = 123;
      }
      aC[i] = (char) (aC[i] ^ k);
    }
    return new String(aC).intern();
  }
}

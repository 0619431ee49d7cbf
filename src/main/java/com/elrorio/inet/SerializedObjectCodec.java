/*
 * Encodes and decodes message type 100, whose body is a single long. write takes the value from a
 * LongValueRequest. read passes the decoded long and the session context to
 * LongValueRequest.createFromSequence. The handled class is looked up by name once and cached in a
 * static field, and a failed lookup becomes NoClassDefFoundError.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SerializedObjectCodec implements MessageCodec5 {
  public int getType() {
    return 100;
  }

  public Class[] getMessageClasses() {
    if (implClass == null) {
      implClass = loadClass(lookupName);
    }
    return new Class[] { implClass };
  }

  /**
   * Any other message class fails this cast with ClassCastException. The long is the only field
   * written, so read consumes exactly one long.
   */
  public void write(AbstractTimedCommand message, OutputStream output) throws IOException {
    LongValueRequest request = (LongValueRequest)message;
    LongCodec.writeLong(request.getValue(), output);
  }

  public AbstractTimedCommand read(SessionContext context, InputStream input) throws IOException {
    long value = LongCodec.readLong(input);
    return LongValueRequest.createFromSequence(context, value);
  }

  static Class implClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
    }
  }

  private static final String lookupName = xorDecode(xorChars(""));

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'T');
    }
    return chars;
  }

  // Reverses the XOR masking of string constants.
  private static String xorDecode(char[] key) {
    for (int i = 0, j = key.length; i < j; ++i) {
      int k = 84;
      switch (i % 5) {
        case 0:
          k = 83;
          break;
        case 1:
          k = 12;
          break;
        case 2:
          k = 80;
          break;
        case 3:
          k = 49;
          break;
      }
      key[i] = (char)(key[i] ^ k);
    }
    return (new String(key)).intern();
  }
}

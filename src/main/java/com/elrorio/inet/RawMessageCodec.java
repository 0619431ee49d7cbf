/*
 * Codec for message type 60 whose body is the raw bytes of a HexDataEvent. The bytes are written
 * with no length or framing and read back as every byte the input reports available. The handled
 * class is resolved by name once and cached.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawMessageCodec implements MessageCodec5 {
  public int getType() {
    return 60;
  }

  static Class cachedClass;
  private static final String className;

  /**
   * Returns a fresh one-element array on each call, resolving the class on first use.
   */
  public Class[] getMessageClasses() {
    return new Class[]{cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass};
  }

  /**
   * Requires a HexDataEvent; any other AbstractTimedCommand fails with a ClassCastException.
   */
  public void write(AbstractTimedCommand message, OutputStream out) throws IOException {
    out.write(((HexDataEvent) message).getData());
  }

  /**
   * The buffer size comes from in.available(), so the result matches the message only when the
   * stream holds exactly that message's bytes; if it reports 0, the buffer has zero length.
   */
  public AbstractTimedCommand read(SessionContext context, InputStream in) throws IOException {
    byte[] data = new byte[in.available()];
    IOTools.read(data, in);
    return HexDataEvent.createOf(context, data);
  }

  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  static {
    className = decodeString(decodeChars(""));
  }

  private static char[] decodeChars(final String string) {
    final char[] value = string.toCharArray();
    if (value.length == 1) {
      value[0] = (char) (value[0] ^ 0x7);
    }
    return value;
  }

  private static String decodeString(final char[] value) {
    for (int id = 0, len = value.length; id < len; id++) {
      final int longKey;
      switch (id % 5) {
        case 0:
          longKey = 0x79;
          break;
        case 1:
          longKey = 0x77;
          break;
        case 2:
          longKey = 0x16;
          break;
        case 3:
          longKey = 0x44;
          break;
        default:
          longKey = 0x7;
      }
      value[id] = (char) (value[id] ^ longKey);
    }
    return new String(value).intern();
  }
}

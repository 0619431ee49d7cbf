/*
 * Writes and reads the body of a ByteDataEvent under type id 0x0C. writeBody emits the event
 * timestamp through LongCodec and then its data through ByteBlock. readBody reads the two fields
 * back in that order and rebuilds the event for the given owner session. The payload class
 * reported by getPayloadClasses is resolved by name on first call and cached in blockClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A codec for <code>ByteDataEvent</code>: a long value followed by a byte block.
 */
public class BlockCodec implements BodyCodec {

  static Class blockClass; private static final String className = decodeString(decodeChars(""));

  public int getTypeId() {
    return 0x0C;
  }

  public Class[] getPayloadClasses() {
    // A new one-element array is built on every call, so changing the returned array does not
    // affect later calls.
    return new Class[] {blockClass == null ? (blockClass = loadClass(className)) : blockClass};
  }

  public void writeBody(TimedMessage message, OutputStream out) throws IOException {
    // A message that is not a ByteDataEvent makes this cast throw ClassCastException.
    ByteDataEvent event = (ByteDataEvent) message;
    // The timestamp goes before the data, and readBody must read them in that same order or the
    // stream is misread.
    LongCodec.writeLong(event.getTimestamp(), out);
    ByteBlock.writeBytes(event.getData(), out);
  }

  public TimedMessage readBody(SessionContext owner, InputStream in) throws IOException {
    long time = LongCodec.readLong(in);
    byte[] data = ByteBlock.readBytes(in);
    // The codec keeps no per-message state. The owner passed in becomes the session of the new
    // event.
    return new ByteDataEvent(owner, time, data);
  }
  static Class loadClass(String s) {
      try { return Class.forName(s); }
      catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe); }
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u007A';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // Each char is XORed with a key picked by index mod 5. For example, index 5 uses key 53
      // again.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 53; break;
              case 1: key = 7; break;
              case 2: key = 29; break;
              case 3: key = 111; break;
              default: key = 122; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}

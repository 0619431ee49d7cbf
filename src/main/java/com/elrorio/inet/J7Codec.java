/*
 * Codec for message type 92 that writes a ByteRangeEvent as two longs, offset then count, followed
 * by two byte blocks, data then tag. read builds the event from the same four fields and relies on
 * Java's left-to-right argument evaluation to consume them in the order write emits them. The
 * handled class is loaded by name on first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class J7Codec implements MessageCodec5 {

  public int getType() {
    return 92;
  }

  static Class cachedClass;

  public Class[] getMessageClasses() {
    // The class is loaded on first call and reused afterwards; concurrent first calls may each
    // perform the lookup.
    return new Class[] { (cachedClass != null) ? cachedClass : (cachedClass = loadClass(className))};
  }

  public void write(AbstractTimedCommand e, OutputStream o) throws IOException {
    // Any other event type fails this cast with ClassCastException.
    ByteRangeEvent event = (ByteRangeEvent) e;
    LongCodec.write(event.getOffset(), o);
    LongCodec.write(event.getCount(), o);
    ByteBlock.writeBytes(event.getData(), o);
    ByteBlock.writeBytes(event.getTag(), o);
  }

  public AbstractTimedCommand read(SessionContext ctx, InputStream i) throws IOException {
    // The arguments are evaluated left to right, so the reads run in the order offset, count,
    // data, tag, matching write.
    return ByteRangeEvent.create(ctx, LongCodec.read(i), LongCodec.read(i), ByteBlock.readBytes(i),
                                 ByteBlock.readBytes(i));
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // A missing class surfaces as NoClassDefFoundError with the original exception as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  private static final String className = decode(toChars(""));

  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x30);
    }
    return chars;
  }

  /**
   * The masks cycle 31, 96, 37, 66, 48 by index mod 5.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 31;
          break;
        case 1:
          mask = 96;
          break;
        case 2:
          mask = 37;
          break;
        case 3:
          mask = 66;
          break;
        default:
          mask = 48;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}

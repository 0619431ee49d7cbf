/*
 * Serializes the body of a FlaggedMessage4 for type id 3. writeBody writes the timestamp, payload
 * bytes, flags widened to long and settings in that order. readBody reads them back in the same
 * order and builds a new message bound to the given session. The payload class is resolved by name
 * on first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedRecordCodec implements BodyCodec {

  static Class classRef;
  
  private static final String strings = decodeString(stringToChars(""));
  
  public int getTypeId() {
    return 3;
  }
  
  public Class[] getPayloadClasses() {
    // Resolves the class once and reuses the cached value on later calls.
    return new Class[] { classRef == null ? (classRef = loadClass(strings)) : classRef };
  }
  
  public void writeBody(TimedMessage msg, OutputStream os) throws IOException {
    // Any other message type fails here with ClassCastException.
    FlaggedMessage4 p = (FlaggedMessage4)msg;
    LongCodec.write(p.getTimestamp(), os);
    ByteBlock.writeBytes(p.getPayload(), os);
    // Flags are widened to long so they can share the long encoding used for the timestamp.
    LongCodec.write((long) p.getFlags(), os);
    EventCodec.write(p.getSettings(), os);
  }
  
  public TimedMessage readBody(SessionContext ctx, InputStream is) throws IOException {
    long ts = LongCodec.read(is);
    byte[] bytes = ByteBlock.readBytes(is);
    // The flags come back as a long and are narrowed to int, so only the low 32 bits survive.
    int count = (int)LongCodec.read(is);
    FileAttributes attr = EventCodec.read(is);
    return new FlaggedMessage4(ctx, ts, bytes, count, attr);
  }
  
  /**
   * A missing class becomes NoClassDefFoundError with the original exception as its cause.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    } 
  }
  
  private static char[] stringToChars(String s) {
    char ac[] = s.toCharArray();
    if( ac.length == 1)
      ac[0] ^= 6;
    return ac;
  }
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5 and returns the interned
   * string.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for(int j = 0;i > j; j++) {
      char c = ac[j];
      short c1;
      switch(j % 5) {
      case 0:
        c1 = 26;
        break;
      case 1:
        c1 = 7;
        break;
      case 2:
        c1 = 2;
        break;
      case 3:
        c1 = 77;
        break;
      default:
        c1 = 6;
        break;
      }
      ac[j] = (char)(c ^ c1);
    }

    return (new String(ac)).intern();
    }
}

/*
 * Serializes DataCommand messages as body type 9. writeBody writes a timestamp, a byte-block
 * payload, then the options, each through its own codec helper. readBody reads the same three
 * fields in the same order and rebuilds a DataCommand bound to the given session, so the two
 * methods must change together. The payload class reported to callers is resolved by name on first
 * use and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketCodec2 implements BodyCodec {

  static Class packetClass;
  private static final String className;
  
  public int getTypeId() {
    return 9;
  }

  public Class[] getPayloadClasses() {
    return new Class[] {packetClass == null ? (packetClass = loadClass(className)) : packetClass};
  }

  /**
   * The cast makes any TimedMessage that is not a DataCommand fail with ClassCastException before
   * anything is written.
   */
  public void writeBody(TimedMessage object, OutputStream os) throws IOException {
    DataCommand message = (DataCommand) object;
    LongCodec.write(message.getTimestamp(), os);
    ByteBlock.writeBytes(message.getPayload(), os);
    EventCodec.write(message.getOptions(), os);
  }

  /**
   * The field order must mirror writeBody: timestamp, payload, options.
   */
  public TimedMessage readBody(SessionContext service, InputStream is) throws IOException {
    long timeStamp = LongCodec.read(is);
    byte[] payload = ByteBlock.readBytes(is);
    FileAttributes options = EventCodec.read(is);
    return new DataCommand(service, timeStamp, payload, options);
  }
  

  static {
    className = decodeString(xorChars(""));
  } // clinit()
  
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x60);
    return chars;
  } // xorChars(String)
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 83;
          break;
        case 1:
          key = 34;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 61;
          break;
        default:
          key = 96;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so the lazy
   * getter needs no checked exception.
   */
  static Class loadClass(String names) {
    Class klass = null;
    try {
      klass = Class.forName(names);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
    return klass;
  } // loadClass(String)

} // PacketCodec2

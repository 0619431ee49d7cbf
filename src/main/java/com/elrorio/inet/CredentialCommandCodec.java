/*
 * Serialises CredentialCommand events as a flag bit, then the user bytes, then the password bytes
 * when there are any. writeMessage sets the bit only when a password exists, and readMessage reads
 * the bit first to decide whether a second byte block follows, so the two methods must keep the
 * same order. The handled class is resolved by name on first use and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CredentialCommandCodec implements MessageType {

  public String getName() {
    return names[1];
  }

  static Class cachedClass;

  public Class[] getHandledClasses() {
    // The lookup is lazy and unsynchronised; a race between threads can only repeat the
    // Class.forName lookup.
    return new Class[] { (cachedClass != null) ? cachedClass : (cachedClass = loadClass(names[0]))};
  }

  public void writeMessage(AbstractTimedCommand e, OutputStream o) throws IOException {
    // An event of any other type fails this cast with ClassCastException.
    CredentialCommand event = (CredentialCommand) e;
    if (event.getPasswordBytes() == null) {
      BooleanField2.writeBit(false, o);
      ByteBlock.writeBytes(event.getUserBytes(), o);
    } else {
      BooleanField2.writeBit(true, o);
      ByteBlock.writeBytes(event.getUserBytes(), o);
      ByteBlock.writeBytes(event.getPasswordBytes(), o);
    }
  }

  public AbstractTimedCommand readMessage(SessionContext socket, byte[] header, byte[] payload, InputStream i) throws IOException {
    // the flag precedes the values and tells whether a password follows the user
    boolean hasPassword = BooleanField2.readBit(i);
    // Java evaluates arguments from left to right, so the user block is read before the password
    // block, which matches the order writeMessage writes them.
    return CredentialCommand.createFromBytes(socket, header, payload, ByteBlock.readBytes(i),
                                             hasPassword ? ByteBlock.readBytes(i) : null);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // ClassNotFoundException is rethrown as an Error with the cause attached, so callers need
      // not declare it.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * names[0] is the name of the handled class, and names[1] is the codec name returned by getName.
   */
  private static final String[] names = {
      decode(toChars("")),
      decode(toChars(""))
  };

  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x7e);
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 2;
          break;
        case 1:
          mask = 87;
          break;
        case 2:
          mask = 38;
          break;
        case 3:
          mask = 96;
          break;
        default:
          mask = 126;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}

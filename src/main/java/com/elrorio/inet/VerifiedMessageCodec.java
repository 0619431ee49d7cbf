package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that only verifies the message class when writing.
 */
public final class VerifiedMessageCodec implements MessageType {

  /**
   * Message type name.
   *
   * @return type name
   */
  public String getName() {
    return names[2];
  }

  /**
   * The handled message classes.
   *
   * @return target message classes
   */
  public Class[] getHandledClasses() {
    return new Class[]{messageClass == null ? messageClass = loadClass(names[0]) : messageClass};
  }

  /**
   * Verifies the message class; no data is written.
   *
   * @param message message to write
   * @param stream output stream
   * @throws IOException on I/O errors
   */
  public void writeMessage(AbstractTimedCommand message, OutputStream stream) throws IOException {
    Assert.areEqual(message.getClass(), messageClass == null ? messageClass = loadClass(names[0]) : messageClass, names[1]);
  }

  /**
   * Creates an instance from the given header and body.
   *
   * @param c session context
   * @param header header bytes
   * @param body body bytes
   * @param stream input stream
   * @return a instance
   * @throws IOException on I/O errors
   */
  public AbstractTimedCommand readMessage(SessionContext c, byte[] header, byte[] body, InputStream stream) throws IOException {
    return EncodedPairCommand.create(c, header, body);
  }

  static Class messageClass;

  private static final String[] names = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

  static Class loadClass(String type) {
    try {
      return Class.forName(type);
    }
    catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x41;
    return chars;
  }

  private static String decode(char[] s) {
    for (int i = 0, length = s.length; i < length; i++)
      s[i] ^= ((i % 5)) == (0) ? 74 : ((i % 5)) == (1) ? 74 : ((i % 5)) == (2) ? 56 : ((i % 5)) == (3) ? 75 : 65;
    return new String(s).intern();
  }
}

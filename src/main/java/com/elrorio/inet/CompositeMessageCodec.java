/*
 * Encodes and decodes message type 51. The body is a byte block followed by one bit holding the
 * want-reply flag. read rebuilds a ChannelRequest bound to the given session context. The handled
 * class is resolved by name on first request and cached in a static field. A lookup failure
 * surfaces as NoClassDefFoundError.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompositeMessageCodec implements MessageCodec5 {
  public int getType() {
    return 51;
  }

  /**
   * The lazy lookup is not synchronized, so concurrent first callers may each resolve the name and
   * overwrite the cached field.
   */
  public Class[] getMessageClasses() {
    if (implClass == null) {
      implClass = loadClass(lookupName);
    }
    return new Class[] { implClass };
  }

  /**
   * Field order must match read: data bytes first, then the reply bit. Any other message type
   * fails the cast with ClassCastException.
   */
  public void write(AbstractTimedCommand message, OutputStream output) throws IOException {
    ChannelRequest request = (ChannelRequest)message;
    TokenList.writeBytes(request.getData(), output);
    BooleanField2.writeBit(request.isWantReply(), output);
  }

  public AbstractTimedCommand read(SessionContext context, InputStream input) throws IOException {
    byte[] data = TokenList.readBytes(input);
    boolean wantReply = BooleanField2.readBit(input);
    ChannelRequest request = ChannelRequest.create(context, data, wantReply);
    return request;
  }

  static Class implClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an Error that keeps the original exception as its
      // cause.
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
    }
  }

  private static final String lookupName = xorDecode(xorChars(""));

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x15);
    }
    return chars;
  }

  // Reverses the XOR masking of string constants.
  private static String xorDecode(char[] key) {
    for (int i = 0, j = key.length; i < j; ++i) {
      int k = 21;
      switch (i % 5) {
        case 0:
          k = 6;
          break;
        case 1:
          k = 9;
          break;
        case 2:
          k = 13;
          break;
        case 3:
          k = 46;
          break;
      }
      key[i] = (char)(key[i] ^ k);
    }
    return (new String(key)).intern();
  }
}

/*
 * Writes and reads a ServiceMessage as a name token followed by the message argument. Both tokens
 * go through TokenIo with strings[0] as the shared text argument. read returns null when the first
 * token does not match the name, ignoring case. Otherwise it reads the argument, passing true
 * where the name read passes false, and builds the message for the owner session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for <code>ServiceMessage</code>.
 *
 * @see ServiceMessage
 */
public final class ServiceCodec implements CommandCodec {

  /**
   * Built once at class load. Index 0 is the TokenIo text, 1 the class name for getType, 2 the
   * keyword, and 3 the name.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public String getName() {
    return strings[3];
  }

  public Class getType() {
    // The class is cached in ServiceMessage's static field and shared with any other code using
    // that field.
    return ServiceMessage.cachedClass == null ? (ServiceMessage.cachedClass = ServiceMessage.loadClass(strings[1])) : ServiceMessage.cachedClass;
  }

  public String getKeyword() {
    return strings[2];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream out) throws IOException {
    ServiceMessage message = (ServiceMessage) command;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    // The argument token passes true as the last flag; the name token passes false.
    TokenIo.writeToken(message.getArgument(), strings[0], false, true, out);
  }

  public Command read(SessionContext owner, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[0]);
    if (!name.equalsIgnoreCase(getName())) {
      return null;
    }

    String text = TokenIo.readToken(in, true, strings[0]);
    if (text == null) {
      // A missing argument becomes an empty string, so the message is never built with null text.
      text = "";
    }

    return new ServiceMessage(owner, text);
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u0079';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key is picked by index mod 5. For example, index 9 uses key 121.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 57; break;
              case 1: key = 13; break;
              case 2: key = 85; break;
              case 3: key = 114; break;
              default: key = 121; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}

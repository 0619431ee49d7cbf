/*
 * Writes and reads an ArgumentEvent as a name token followed by the event value, through TokenIo
 * with strings[0] as the shared text argument. read compares the first token with the name,
 * ignoring case, and returns null on a mismatch. Otherwise it reads the value and builds the event
 * for the owner session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for <code>ArgumentEvent</code>.
 */
public final class StringCodec2 implements CommandCodec {

  /**
   * Built once at class load. Index 0 is the TokenIo text, 1 the keyword, 2 the class name for
   * getType, and 3 the name.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public String getName() {
    return strings[3];
  }

  public Class getType() {
    // The class is cached in ArgumentEvent's static field, so lookups are shared with other users
    // of that field.
    return ArgumentEvent.cachedClass == null ? (ArgumentEvent.cachedClass = ArgumentEvent.loadClass(strings[2])) : ArgumentEvent.cachedClass;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream out) throws IOException {
    ArgumentEvent e = (ArgumentEvent) command;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    // Only the value token passes true as the last flag.
    TokenIo.writeToken(e.getValue(), strings[0], false, true, out);
  }

  public Command read(SessionContext owner, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[0]);
    if (!name.equalsIgnoreCase(getName())) return null;
    // Unlike the name read, this passes true. Nothing here checks for null, so the token goes to
    // ArgumentEvent exactly as readToken returns it.
    String value = TokenIo.readToken(in, true, strings[0]);
    return new ArgumentEvent(owner, value);
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u0054';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key cycles by index mod 5. For example, index 8 uses key 113.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 2; break;
              case 1: key = 66; break;
              case 2: key = 94; break;
              case 3: key = 113; break;
              default: key = 84; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}

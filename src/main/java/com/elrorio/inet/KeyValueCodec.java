/*
 * Writes and reads an UpperValueEvent as one line of three tokens: the codec name, the event's
 * upper value and its extra value. Each token goes through TokenIo with strings[3] as the shared
 * text argument. read compares the first token with the name, ignoring case, and returns null
 * rather than throwing on a mismatch. Otherwise it builds the event from the next two tokens for
 * the owner session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A codec for <code>UpperValueEvent</code>.
 *
 * @see UpperValueEvent
 */
public final class KeyValueCodec implements CommandCodec {

  /**
   * All four are built once, at class load. Index 0 is the name, 1 the keyword, 2 the class name
   * used by getType, and 3 the text passed to every TokenIo call.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public String getName() {
    return strings[0];
  }

  public Class getType() {
    // The loaded class is cached in UpperValueEvent's static field, so every user of that field
    // shares one lookup.
    return UpperValueEvent.cachedClass == null ? (UpperValueEvent.cachedClass = UpperValueEvent.loadClass(strings[2])) : UpperValueEvent.cachedClass;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream out) throws IOException {
    UpperValueEvent e = (UpperValueEvent) command;
    // Only the name token passes false as the last flag; both value tokens pass true.
    TokenIo.writeToken(getName(), strings[3], false, false, out);
    TokenIo.writeToken(e.getUpperValue(), strings[3], false, true, out);
    TokenIo.writeToken(e.getExtraValue(), strings[3], false, true, out);
  }

  public Command read(SessionContext owner, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[3]);
    // A first token that differs from the name in more than case gives null, and nothing further
    // is read from the stream.
    if (!name.equalsIgnoreCase(getName())) return null;
    String dn = TokenIo.readToken(in, false, strings[3]);
    String value = TokenIo.readToken(in, false, strings[3]);
    // A missing third token becomes an empty string. The second token gets no such replacement and
    // is passed to the event as read.
    if (value == null) value = "";
    return new UpperValueEvent(owner, dn, value);
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u0037';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key repeats every five characters. For example, index 6 uses key 90.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 68; break;
              case 1: key = 90; break;
              case 2: key = 89; break;
              case 3: key = 92; break;
              default: key = 55; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }


}

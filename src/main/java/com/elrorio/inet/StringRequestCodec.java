/*
 * Encodes and decodes NamedEvent commands as two tokens: the codec's name, then the command's
 * value. Both tokens use strings[0] as the TokenIo argument. read mirrors write: it compares the
 * first token to the name, ignoring case, returns null on a mismatch, and otherwise makes the
 * second token the new event's argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A codec that writes and reads a NamedEvent as its name token followed by
 * its argument.
 */
public final class StringRequestCodec implements CommandCodec {
  
  public String getName() {
    return strings[1];
  }
  
  public Class getType() {
    // Loads the class on the first call and caches it in NamedEvent.loadedClass for later calls.
    return NamedEvent.loadedClass == null ? (NamedEvent.loadedClass = NamedEvent.loadClass(strings[2])) : NamedEvent.loadedClass;
  }
  
  public String getKeyword() {
    return strings[3];
  }
  
  public boolean isMultiline() {
    return false;
  }
  
  public void write(Command dest, OutputStream out) throws IOException {
    // Any other command type fails this cast with ClassCastException.
    NamedEvent command = (NamedEvent) dest;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    // Only the value token is written with the fourth flag true.
    TokenIo.writeToken(command.getValue(), strings[0], false, true, out);
  }
  
  public Command read(SessionContext session, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[0]);
    // The name token is consumed even when null is returned.
    if( !name.equalsIgnoreCase(getName()) ) return null;
    // The argument is read with the flag true, matching how write emits the value.
    String argument = TokenIo.readToken(in, true, strings[0]);
    return new NamedEvent(session, argument);
  }
  
  private static final String strings[] = {
      decodeString(decodeChars(
          ""  )),
      decodeString(decodeChars(
          ""  )),
      decodeString(decodeChars(
          ""  )),
      decodeString(decodeChars(
          ""  )),
  };

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 33;
    return chars;
  }

  private static String decodeString(char[] chars) {
    // Each char is XORed with one of five keys chosen by its index mod 5, and the result is
    // interned.
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] ^= (i % 5 == 0) ? 96 : (i % 5 == 1) ? 18
          : (i % 5 == 2) ? 22 : (i % 5 == 3) ? 57 : 33;
    return new String(chars).intern();
  }
}

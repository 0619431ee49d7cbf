/*
 * Encodes and decodes EmptyNamedEvent commands as a single name token with no arguments. write
 * checks that the command's exact class equals getType and then emits the name. read consumes one
 * token and builds a new event for the session only when that token matches the name, ignoring
 * case. The name, keyword, class name and messages all come from the strings table, which is built
 * once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * EmptyRequestCodec is a type-specific codec used to send/receive 
 * EmptyNamedEvent's.
 */
public final class EmptyRequestCodec implements CommandCodec {
  
  public String getName() {
    return strings[1];
  }
  
  public Class getType() {
    // Loads the class on the first call and caches it in EmptyNamedEvent.loadedClass, so later
    // calls reuse the cached value.
    return EmptyNamedEvent.loadedClass == null ? (EmptyNamedEvent.loadedClass = EmptyNamedEvent.loadClass(strings[3])) : EmptyNamedEvent.loadedClass;
  }
  
  public String getKeyword() {
    return strings[0];
  }
  
  public boolean isMultiline() {
    return false;
  }
  
  public void write(Command dest, OutputStream out) throws IOException {
    // Exact class equality, so an instance of a subclass of the type fails the check.
    Assert.areEqual(dest.getClass(), getType(), strings[4]);
    TokenIo.writeToken(getName(), strings[2], false, false, out);
  }
  
  public Command read(SessionContext session, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[2]);
    // A different name gives null rather than an exception, and that token has already been
    // consumed from the stream.
    if( !name.equalsIgnoreCase(getName()) ) return null;
    return new EmptyNamedEvent(session);
  }
  
  private static final String[] strings = {
    decodeString(decodeChars(
            ""  )),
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
      chars[0] ^= 63;
    return chars;
  }

  private static String decodeString(char[] chars) {
    // Each char is XORed with one of five keys chosen by its index mod 5, and the result is
    // interned.
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] ^= (i % 5 == 0) ? 35 : (i % 5 == 1) ? 73
          : (i % 5 == 2) ? 43 : (i % 5 == 3) ? 113 : 63;
    return new String(chars).intern();
  }
}

/*
 * Reads and writes a ValidStringEvent as a command name followed by one value token. write sends
 * the name without a leading space and the value with one, both encoded with the charset name in
 * strings[2]. read compares the first token with the name, ignoring case, and returns null on a
 * mismatch. Otherwise it reads the rest of the stream as the value. The payload class is cached in
 * a static field owned by ValidStringEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec3 implements CommandCodec {

  private static final String[] strings;

  public String getName() {
    return strings[3];
  }

  public Class getType() {
    // The class cache is ValidStringEvent's static field, so whichever caller resolves it first
    // fills it for both classes.
    return ValidStringEvent.loadedClass == null ? (ValidStringEvent.loadedClass = ValidStringEvent.loadClass(strings[1])) : ValidStringEvent.loadedClass;
  }

  public String getKeyword() {
    return strings[0];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command handler, OutputStream os) throws IOException {
    ValidStringEvent message = (ValidStringEvent) handler;
    // A token that StringTools.isValidString rejects writes nothing, not even its separating
    // space.
    TokenIo.writeToken(getName(), strings[2], false, false, os);
    TokenIo.writeToken(message.getValue(), strings[2], false, true, os);
  }

  public Command read(SessionContext service, InputStream is) throws IOException {
    String token = TokenIo.readToken(is, false, strings[2]);
    if (!token.equalsIgnoreCase(getName()))
      return null;
    // Passing true for allowSpaces reads to the end of the stream, so the value may contain spaces
    // but must come last.
    token = TokenIo.readToken(is, true, strings[2]);
    return new ValidStringEvent(service, token);
  }

  static {
    String[] temp = new String[4];
    strings = temp;
    temp[0] = decodeString(xorChars(""));
    temp[1] = decodeString(xorChars(""));
    temp[2] = decodeString(xorChars(""));
    temp[3] = decodeString(xorChars(""));
  } // clinit()
  
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0xD);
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
          key = 19;
          break;
        case 1:
          key = 35;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 127;
          break;
        default:
          key = 13;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])
  
}

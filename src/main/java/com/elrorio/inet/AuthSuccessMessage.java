/*
 * Models the type-21 authentication-success message, which carries nothing beyond its type. Both
 * readFrom overloads only reject a null source and return a new instance without reading from it.
 * toString returns a fixed text that is computed once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.DataReader;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class AuthSuccessMessage extends Message {

  public static final int TYPE = 21;

  private final static String text = decode(toChars(""));

  public static AuthSuccessMessage readFrom(InputStream i) {
    Assert.notNull(i);
    return new AuthSuccessMessage();
  }

  public static Message readFrom(DataReader reader) {
    Assert.notNull(reader);
    return new AuthSuccessMessage();
  }

  public AuthSuccessMessage() {
    super(TYPE);
  }

  public String toString() {
    return text;
  }

  /**
   * Only a one-character input is changed, by XOR with 0x5a.
   */
  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x5a);
    }
    return chars;
  }

  /**
   * The masks cycle 56, 26, 99, 103, 90 by index mod 5, so index 5 wraps back to 56.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 56;
          break;
        case 1:
          mask = 26;
          break;
        case 2:
          mask = 99;
          break;
        case 3:
          mask = 103;
          break;
        default:
          mask = 90;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}

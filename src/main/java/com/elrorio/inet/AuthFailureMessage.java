/*
 * Models an authentication-failure message of type 51 that carries a list of tokens and a
 * partial-success flag. readFrom reads the token list and then the flag from a stream and builds
 * the message from them. writeTo writes the base message through super.writeTo, then the tokens,
 * then the flag, so readFrom consumes the fields in the order writeTo emits them. toString builds
 * its text from labels that are computed once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthFailureMessage extends Message {

  private final String[] authenticationList;
  private final boolean  partialSuccessFlag;
  public static final int TYPE = 51;

  /**
   * These labels are built once at class load; toString uses them in the order 1, 2, 0.
   */
  private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
  };

  public static AuthFailureMessage readFrom(InputStream i) throws IOException {
    Assert.notNull(i);

    // The tokens must be read before the flag because writeTo emits them in that order.
    String[] authenticationList = TokenList.readTokens(i);
    boolean partialSuccessFlag = BooleanField2.readFlag(i);

    return new AuthFailureMessage(authenticationList, partialSuccessFlag);
  }

  public AuthFailureMessage(String[] authenticationList, boolean partialSuccessFlag) {
    super(AuthFailureMessage.TYPE);
    // A null list is rejected, but the array itself is stored without copying, so later changes
    // the caller makes to it show through getAuthenticationList.
    Assert.notNull(authenticationList);
    this.authenticationList = authenticationList;
    this.partialSuccessFlag = partialSuccessFlag;
  }

  public String[] getAuthenticationList() {
    return authenticationList;
  }

  public boolean partialSuccess() {
    return partialSuccessFlag;
  }

  public void writeTo(OutputStream o) throws IOException {
    super.writeTo(o);
    TokenList.writeTokens(authenticationList, o);
    BooleanField2.writeFlag(partialSuccessFlag, o);
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append(strings[1]);
    b.append(strings[2]).append(new TokenList(authenticationList));
    b.append(strings[0]).append(partialSuccessFlag);
    return b.toString();
  }

  /**
   * Only a one-character string is altered, by XOR with 0x54; a string of any other length comes
   * back as its plain characters.
   */
  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x54);
    }
    return chars;
  }

  /**
   * Each character is XORed in place with a mask chosen by its index mod 5, so index 7 gives 7 % 5
   * = 2 and mask 54. The result is interned.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 91;
          break;
        case 1:
          mask = 25;
          break;
        case 2:
          mask = 54;
          break;
        case 3:
          mask = 36;
          break;
        default:
          mask = 84;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}

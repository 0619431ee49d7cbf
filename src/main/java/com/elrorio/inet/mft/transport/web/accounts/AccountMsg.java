/*
 * Base web message for account operations. It reads the login, email, username and password from
 * request parameters whose names are built once at class load. The owning Domain is taken from two
 * context levels above the message's own context. Subclasses add their own parameters and
 * dispatch.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg extends WebMsg {

  protected static final String PARAM_LOGIN;

  protected static final String PARAM_EMAIL;

  protected static final String PARAM_USERNAME;

  protected static final String PARAM_PASSWORD;

  public static boolean legacyFlag = false;

  private static final String parametersLabel = decode(toChars(""));

  static {
    PARAM_USERNAME = decode(toChars(""));
    PARAM_LOGIN = decode(toChars(""));
    PARAM_EMAIL = decode(toChars(""));
    PARAM_PASSWORD = decode(toChars(""));
  }

  protected AccountMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  public String getParametersString() {
    // If the login parameter is missing, StringBuffer.append writes the text "null" after the
    // label.
    return new StringBuffer().append(parametersLabel).append(this.getLogin()).toString();
  }

  public Domain getDomain() {
    // Assumes that the context two levels up is the Domain; any other type there throws
    // ClassCastException.
    return (Domain) this.getContext().getEnclosedContext().getEnclosedContext();
  }

  public String getLogin() {
    return this.requestContext.getParameter(PARAM_LOGIN);
  }

  public String getEmail() {
    return this.requestContext.getParameter(PARAM_EMAIL);
  }

  public String getUsername() {
    return this.requestContext.getParameter(PARAM_USERNAME);
  }

  public String getPassword() {
    return this.requestContext.getParameter(PARAM_PASSWORD);
  }

  /**
   * A one-character input gets an extra XOR with 0x2d before decode runs over it.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2d;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-byte repeating key
  private static String decode(char[] chars) {
    // The key is chosen by index mod 5 from 24, 34, 75, 126 and 45; for example, index 8 gives 8 %
    // 5 = 3 and uses 126.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 24;
          break;
        case 1:
          key = 34;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 126;
          break;
        default:
          key = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}

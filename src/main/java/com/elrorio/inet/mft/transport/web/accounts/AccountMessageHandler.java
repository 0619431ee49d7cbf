/*
 * Base for web session handlers working on account messages, giving them shared access to
 * per-session state. Auth and auto-logout tokens live in the HTTP session under their class names.
 * The session's account and its show-login-info flag come from SessionContext options. The account
 * being edited is cached in the HTTP session after one AccountEvent lookup. createLoginInfoModel
 * gathers the token's domain and username, the flags and the auto-logout token into a map for the
 * view.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements SessionEventHandler {

  private static final String MANAGED_ACCOUNT_KEY;

  private static final String[] lookupStrings;

  static {
    // The keys are built once at class load. The lookupStrings slots are read by position below,
    // so the indices used must match the order of assignment here.
    String[] strings = new String[10];
    MANAGED_ACCOUNT_KEY = decode(toChars(""));
    strings[0] = decode(toChars(""));
    strings[1] = decode(toChars(""));
    strings[2] = decode(toChars(""));
    strings[3] = decode(toChars(""));
    strings[4] = decode(toChars(""));
    strings[5] = decode(toChars(""));
    strings[6] = decode(toChars(""));
    strings[7] = decode(toChars(""));
    strings[8] = decode(toChars(""));
    strings[9] = decode(toChars(""));
    lookupStrings = strings;
  }

  protected Map createLoginInfoModel(final AccountMsg msg) {
    // The show-login-info option must be present in the session context, because the Boolean it
    // holds is unboxed here.
    return createLoginInfoModel(msg, isShowLoginInfo(msg.getSession()).booleanValue(), true, false);
  }

  protected Map createLoginInfoModel(final AccountMsg msg, final boolean showLoginInfo, final boolean primaryOption, final boolean secondaryOption) {
    // Expects an AuthToken already stored in this HTTP session, since its domain and username are
    // read straight away.
    AuthToken token = this.getAuthToken(msg.getRequest());
    HashMap map = new HashMap();
    map.put(lookupStrings[6], token.getDomain());
    map.put(lookupStrings[4], token.getUsername());
    map.put(lookupStrings[3], showLoginInfo);
    map.put(lookupStrings[5], primaryOption);
    map.put(lookupStrings[2], secondaryOption);
    // The auto-logout token may be absent and is then stored in the map as null, which HashMap
    // allows.
    map.put(lookupStrings[7], this.getAutoLogoutToken(msg.getRequest()));
    return map;
  }

  protected AuthToken getAuthToken(final HttpServletRequest request) {
    // Tokens are keyed by their class name, so setAuthToken and getAuthToken agree on the key
    // without a separate constant.
    return (AuthToken) request.getSession().getAttribute(AuthToken.class.getName());
  }

  protected void setAuthToken(final HttpServletRequest request, final AuthToken token) {
    request.getSession().setAttribute(AuthToken.class.getName(), token);
  }

  private AutoLogoutToken getAutoLogoutToken(final HttpServletRequest request) {
    return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
  }

  protected Account getAccount(final SessionContext context) {
    return (Account) context.getOption(lookupStrings[1]);
  }

  protected Account getManagedAccount(final AccountMsg msg) {
    Object account = (Account) msg.getRequestContext().getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    if (account == null) {
      // On the first call the account is fetched by firing an AccountEvent for the message's
      // domain and login. Only a copy goes into the session, and that first call returns the
      // fetched instance itself. Later calls return the cached copy, so edits to the first result
      // do not reach the cache.
      account = new AccountEvent(msg.getDomain(), msg.getLogin()).fire().getAccount();
      msg.getRequestContext().setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account((Account) account));
    }

    return (Account) account;
  }

  /**
   * Clears the cached account so that the next getManagedAccount call reloads it through
   * AccountEvent.
   */
  protected void removeManagedAccount(final AccountMsg msg) {
    msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
  }

  protected Boolean isShowLoginInfo(final SessionContext context) {
    return (Boolean) context.getOption(lookupStrings[9]);
  }

  /**
   * A one-character input gets an extra XOR with 0x37 before decode runs over it.
   */
  private static char[] toChars(final String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x37;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-byte repeating key
  private static String decode(final char[] chars) {
    // Each character is XORed with a key chosen by its index mod 5; for example, index 7 gives 7 %
    // 5 = 2 and uses key 104. Interning makes equal results share one String instance.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 106;
          break;
        default:
          key = 55;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}

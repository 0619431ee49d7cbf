/*
 * Immutable management message that names an account in a domain to be kicked, with a flag to also
 * disable it. createOutgoing gets a fresh id by firing a GetIdRequest before it constructs the
 * message. The assembler builds incoming messages with an id it already has. accept casts the
 * generic handler to KickUserMsg$Handler and calls it. The static class cache and classForName
 * defined here serve the assembler's getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class KickUserMsg
  extends ManagerMsg
{
  private final String domainName;
  private final String accountName;
  private final boolean disableAccount;
  /**
   * Index 0 is returned by getName. Indices 4, 3, 2 and 1 are the text placed before the id,
   * domain, account and flag in getParametersString.
   */
  private static final String[] strings = {decode(toChars("")),
          decode(toChars("")), decode(toChars("")),
          decode(toChars("")), decode(toChars(""))};

  public static KickUserMsg createOutgoing(SessionContext sessionContext, String domainName, String accountName, boolean disableAccount) {
    // The id request is fired and its id read right away, so every outgoing message has its id
    // before the constructor runs.
    return new KickUserMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, accountName, disableAccount);
  }

  public KickUserMsg(SessionContext sessionContext, long id, String domainName, String accountName, boolean disableAccount) {
    super(sessionContext, id);

    // Both names are checked with Assert.notNull before assignment; the assembler's store writes
    // them without a null check of its own.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(accountName);
    this.accountName = accountName;
    this.disableAccount = disableAccount;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getAccountName() {
    return accountName;
  }

  public boolean getDisableAccount() {
    return disableAccount;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // Produces constant, id, constant, domain, constant, account, constant, flag, in that order.
    // The flag appends as true or false.
    return new StringBuffer()
            .append(strings[4])
            .append(id)
            .append(strings[3])
            .append(domainName)
            .append(strings[2])
            .append(accountName)
            .append(strings[1])
            .append(disableAccount)
            .toString();
  }

  /**
   * A handler that is not a KickUserMsg$Handler causes a ClassCastException here.
   */
  protected void accept(EventHandler eventHandler) {
    ((KickUserMsg$Handler) eventHandler).handle(this);
  }

  // Cached message class, resolved lazily by the assembler.
  static Class kickUserMsgClass;

  static Class classForName(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // A missing class is rethrown as NoClassDefFoundError, with the original exception kept as
        // its cause.
        throw (new NoClassDefFoundError()).initCause(e);
      }
    } catch (Throwable thrown) {
      // Passes any Throwable on unchanged, checked or not, without this method having to declare
      // it.
      throw rethrow(thrown);
    }
  }

  // First step of decoding the obfuscated string constants.
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    // Only a one-character input is XORed, here with '}'. All others go to decode untouched.
    if (chars.length == 1) {
      chars[0] ^= '}';
    }
    return chars;
  }

  // Second step of decoding the obfuscated string constants.
  private static String decode(char[] chars) {
    int length = chars.length;

    // Keys cycle by index modulo 5. For example, index 3 uses key 10, and index 5 wraps back to
    // key 73.
    for (int i = 0; length > i; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 73;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 10;
          break;
        default:
          key = 125;
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

  /**
   * The cast to the type parameter is unchecked at run time, so checked exceptions can be thrown
   * without being declared. The return type only exists so callers can write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

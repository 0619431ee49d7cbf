/*
 * Manager message that pairs a non-null domain name with a non-null Account. createOutgoing gets
 * its id from a GetIdRequest fired on the context. The public constructor accepts an explicit id,
 * which the assembler's restore passes. StoreAccountMsg$Assembler serializes the name before the
 * account. accept dispatches to a StoreAccountMsg$Handler, and getParametersString appends the id
 * to an entry of the static table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountMsg extends ManagerMsg {

  private final String  domainName;
  private final Account account;

  /**
   * Filled lazily by StoreAccountMsg$Assembler.getMessageClass.
   */
  static Class  storeAccountMsgClass;
  private static final String[] lookupStrings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))
  };

  public static StoreAccountMsg createOutgoing(
      SessionContext context,
      String        domainName,
      Account       account
  ) {
    // Fires a fresh GetIdRequest for every message it creates.
    return new StoreAccountMsg(
        context,
        (new GetIdRequest(context)).fire().getId(),
        domainName,
        account
    );
  }

  public StoreAccountMsg(
      SessionContext  context,
      long            id,
      String          domainName,
      Account         account
  ) {
    super(context, id);
    // A null name fails here, before the account is checked.
    Assert.notNull(domainName);
    this.domainName = domainName;
    // Because of these checks, the assembler's store can write both values without testing for
    // null.
    Assert.notNull(account);
    this.account = account;
  }

  public String getDomainName() {
    return domainName;
  }

  public Account getAccount() {
    return account;
  }

  public String getName() {
    return lookupStrings[1];
  }

  public String getParametersString() {
    // For example, id 12 yields lookupStrings[0] followed by "12".
    return lookupStrings[0] + id;
  }

  /**
   * Throws ClassCastException if the handler does not implement StoreAccountMsg$Handler.
   */
  protected void accept(EventHandler handler) {
    ((StoreAccountMsg$Handler)handler).handle(this);
  }

  static Class classForName(String string) {
    try {
      return Class.forName(string);
    }
    catch(ClassNotFoundException cause) {
      // Keeps the ClassNotFoundException as the cause of the Error it throws.
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cause);
    }
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input is XORed, with 40.
    if(chars.length == 1)
      chars[0] ^= 40;
    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String decodeString(char[] chars) {
    for(int i = 0; i < chars.length; i++) {
      int key;
      // Index 0 gives key 83; index 10 gives 10 % 5 = 0, so 83 again.
      switch(i % 5) {
        case 0:
          key = 83;
          break;

        case 1:
          key = 62;
          break;

        case 2:
          key = 111;
          break;

        case 3:
          key = 28;
          break;

        default:
          key = 40;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return (new String(chars)).intern();
  }
}

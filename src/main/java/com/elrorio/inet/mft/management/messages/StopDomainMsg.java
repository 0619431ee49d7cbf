/*
 * Manager message that names one domain through a non-null string. createOutgoing gets a fresh id
 * by firing a GetIdRequest on the given context before it constructs the message. The public
 * constructor takes an explicit id, which is what the assembler's restore uses. accept hands the
 * message to a StopDomainMsg$Handler, and getParametersString appends the id to an entry of the
 * static table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StopDomainMsg extends ManagerMsg {

  private final String domainName;

  /**
   * Filled lazily by StopDomainMsg$Assembler.getMessageClass.
   */
  static Class  stopDomainMsgClass;
  private static final String[] lookupStrings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))
  };

  /**
   * Each call fires its own GetIdRequest, so each message gets the id that its own request
   * returns.
   */
  public static StopDomainMsg createOutgoing(SessionContext context, String name) {
    return new StopDomainMsg(
        context,
        (new GetIdRequest(context)).fire().getId(),
        name
    );
  }

  public StopDomainMsg(SessionContext context, long id, String domainName) {
    super(context, id);
    // Because of this check, the assembler's store always has a name to write.
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getName() {
    return lookupStrings[1];
  }

  public String getParametersString() {
    // For example, id 7 yields lookupStrings[0] followed by "7".
    return lookupStrings[0] + id;
  }

  /**
   * Throws ClassCastException if the handler does not implement StopDomainMsg$Handler.
   */
  protected void accept(EventHandler handler) {
    ((StopDomainMsg$Handler)handler).handle(this);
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
    // Only a one-character input is XORed, with 121.
    if(chars.length == 1)
      chars[0] ^= 121;
    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String decodeString(char[] chars) {
    for(int i = 0; i < chars.length; i++) {
      int key;
      // Index 2 gives key 45; index 9 gives 9 % 5 = 4 and the default, 121.
      switch(i % 5) {
        case 0:
          key = 30;
          break;

        case 1:
          key = 4;
          break;

        case 2:
          key = 45;
          break;

        case 3:
          key = 65;
          break;

        default:
          key = 121;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return (new String(chars)).intern();
  }
}

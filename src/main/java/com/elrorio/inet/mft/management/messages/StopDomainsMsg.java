/*
 * Manager message with no fields of its own; ManagerMsg holds its context and id. createOutgoing
 * draws a new id from a GetIdRequest fired on the context, and the public constructor accepts an
 * explicit id for restore. accept dispatches to a StopDomainsMsg$Handler, and getParametersString
 * appends the id to an entry of the static table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg {

  /**
   * Filled lazily by StopDomainsMsg$Assembler.getMessageClass.
   */
  static Class  stopDomainsMsgClass;
  private static final String[] lookupStrings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))
  };

  /**
   * Fires a GetIdRequest on every call to obtain the id.
   */
  public static StopDomainsMsg createOutgoing(SessionContext context) {
    return new StopDomainsMsg(
        context,
        (new GetIdRequest(context)).fire().getId()
    );
  }

  public StopDomainsMsg(SessionContext context, long id) {
    super(context, id);
  }

  public String getName() {
    return lookupStrings[1];
  }

  public String getParametersString() {
    // For example, id 3 yields lookupStrings[0] followed by "3".
    return lookupStrings[0] + id;
  }

  /**
   * Throws ClassCastException if the handler does not implement StopDomainsMsg$Handler.
   */
  protected void accept(EventHandler handler) {
    ((StopDomainsMsg$Handler)handler).handle(this);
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
    // Only a one-character input is XORed, with 63.
    if(chars.length == 1)
      chars[0] ^= 63;
    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String decodeString(char[] chars) {
    for(int i = 0; i < chars.length; i++) {
      int key;
      // Index 4 gives the default key, 63; index 5 wraps to 122.
      switch(i % 5) {
        case 0:
          key = 122;
          break;

        case 1:
          key = 30;
          break;

        case 2:
          key = 6;
          break;

        case 3:
          key = 89;
          break;

        default:
          key = 63;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return (new String(chars)).intern();
  }
}

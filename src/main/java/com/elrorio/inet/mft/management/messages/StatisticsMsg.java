/*
 * Manager message that carries a non-null Statistics object under an id supplied by the caller.
 * StatisticsMsg$Assembler serializes it, and accept dispatches it to a StatisticsMsg$Handler.
 * getName and getParametersString return entries from a static string table, and the latter
 * appends the id. classForName and the statisticsMsgClass cache are package-private so that the
 * assembler can use them.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {

  private final Statistics statistics;

  /**
   * Null until StatisticsMsg$Assembler.getMessageClass first fills it.
   */
  static Class  statisticsMsgClass;
  private static final String[] lookupStrings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))
  };

  public StatisticsMsg(SessionContext context, long id, Statistics statistics) {
    super(context, id);
    // Because of this check, getStatistics and the assembler's store never see null.
    Assert.notNull(statistics);
    this.statistics = statistics;
  }

  public Statistics getStatistics() {
    return statistics;
  }

  public String getName() {
    return lookupStrings[0];
  }

  public String getParametersString() {
    // For example, id 42 yields lookupStrings[1] followed by "42".
    return lookupStrings[1] + id;
  }

  /**
   * Throws ClassCastException if the handler does not implement StatisticsMsg$Handler.
   */
  protected void accept(EventHandler handler) {
    ((StatisticsMsg$Handler)handler).handle(this);
  }

  static Class classForName(String string) {
    try {
      return Class.forName(string);
    }
    catch(ClassNotFoundException cause) {
      // Wraps the checked exception in an Error, so callers need no throws clause; the original
      // exception is kept as the cause.
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cause);
    }
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input is XORed, here with 41.
    if(chars.length == 1)
      chars[0] ^= 41;
    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String decodeString(char[] chars) {
    for(int i = 0; i < chars.length; i++) {
      int key;
      // Index 8 gives 8 % 5 = 3 and key 30.
      switch(i % 5) {
        case 0:
          key = 44;
          break;

        case 1:
          key = 91;
          break;

        case 2:
          key = 56;
          break;

        case 3:
          key = 30;
          break;

        default:
          key = 41;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return (new String(chars)).intern();
  }
}

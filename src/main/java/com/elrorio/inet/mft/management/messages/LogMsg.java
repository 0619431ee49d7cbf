/*
 * Immutable management message holding one log text, which must not be null. accept hands the
 * message to a LogMsg$Handler. getParametersString shows only the id. The static class cache and
 * classForName serve the assembler's getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogMsg
  extends ManagerMsg
{
  private final String log;
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

  public LogMsg(SessionContext sessionContext, long id, String log) {
    super(sessionContext, id);
    // Checked here with Assert.notNull, so the assembler's store writes the text without a null
    // check.
    Assert.notNull(log);
    this.log = log;
  }

  public String getLog() {
    return log;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // The log text itself is left out; only the constant and the id appear.
    return new StringBuffer().append(strings[1]).append(id).toString();
  }

  /**
   * A handler that is not a LogMsg$Handler causes a ClassCastException here.
   */
  protected void accept(EventHandler eventHandler) {
    ((LogMsg$Handler) eventHandler).handle(this);
  }

  // Cached message class, resolved lazily by the assembler.
  static Class  logMsgClass;

  static Class classForName(String className) {

    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // A missing class surfaces as NoClassDefFoundError, with the original exception kept as
        // its cause.
        throw (new NoClassDefFoundError()).initCause(e);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // First step of decoding the obfuscated string constants.
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character input is XORed, here with '\n'.
      chars[0] ^= '\n';
    }
    return chars;
  }

  // Second step of decoding the obfuscated string constants.
  private static String decode(char[] chars) {
    int length = chars.length;

    for (int i = 0; length > i; ++i) {
      char key;
      // Index modulo 5 picks the key. For example, index 2 uses key 23.
      switch (i % 5) {
        case 0:
          key = 104;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 10;
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

  /**
   * Throws the given Throwable through an unchecked cast, so checked exceptions need no throws
   * clause in classForName.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

/*
 * A command event carrying one command string for a session. getName returns a fixed label and
 * getParametersString returns a label followed by the command, both for display, while accept
 * delivers the event to a handler that must be a ResultHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ExecRequest extends Command {
  private final String mCommand;
  static Class cachedClass;

  public ExecRequest(SessionContext context, String command) {
    super(context);
    // Assert.isValidString checks the command once at construction; getCommand returns it
    // unchanged afterwards.
    Assert.isValidString(command);
    this.mCommand = command;
  }

  public String getCommand() {
    return mCommand;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    return strings[1] + mCommand;
  }

  protected void accept(EventHandler eventHandler) {
    ((ResultHandler)eventHandler).handle(this);
  }

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original as its
   * cause, so callers get an unchecked error with the root cause kept.
   */
  static Class loadClass(String string) {
    try {
      return Class.forName(string);
    } catch (ClassNotFoundException classNotFoundException) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classNotFoundException);
    }
  }

  private static final String[] strings = new String[]{
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars(""))
  };
  private static char[] toXorChars(String s) {
    char[] aC = s.toCharArray();
    if (aC.length == 1) {
      aC[0] = (char) (aC[0] ^ 0x31);
    }
    return aC;
  }
  /**
   * Each char is XORed with a key chosen by position modulo 5, cycling 110, 48, 92, 99, 49; for
   * example, position 6 uses key 48.
   */
  private static String fromXorChars(char[] aC) {
    for (int i = 0, l = aC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 110;
          break;
        case 1:
          k = 48;
          break;
        case 2:
          k = 92;
          break;
        case 3:
          k = 99;
          break;
        default:
          k = 49;
      }
      aC[i] = (char) (aC[i] ^ k);
    }
    return new String(aC).intern();
  }
}

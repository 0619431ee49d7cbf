/*
 * A command event with no parameters for a session. Its name is a fixed label built at class
 * initialization, and accept delivers it to a handler that must be a NoticeEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ShellRequest extends Command {
  static Class classRef;

  public ShellRequest(SessionContext context) {
    super(context);
  }

  public String getName() {
    return label;
  }

  public String getParametersString() {
    return "";
  }

  protected void accept(EventHandler eventHandler) {
    ((NoticeEventHandler)eventHandler).onNotice(this);
  }

  /**
   * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the original
   * as its cause.
   */
  static Class loadClass(String string) {
    try {
      return Class.forName(string);
    } catch (ClassNotFoundException classNotFoundException) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classNotFoundException);
    }
  }

  private static final String label = fromXorChars(toXorChars(""));

  private static char[] toXorChars(String s) {
    char[] aC = s.toCharArray();
    if (aC.length == 1) {
      aC[0] = (char) (aC[0] ^ 0x19);
    }
    return aC;
  }

  /**
   * Each char is XORed with a key chosen by position modulo 5, cycling 22, 16, 6, 29, 25; for
   * example, position 3 uses key 29.
   */
  private static String fromXorChars(char[] aC) {
    for (int i = 0, l = aC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 22;
          break;
        case 1:
          k = 16;
          break;
        case 2:
          k = 6;
          break;
        case 3:
          k = 29;
          break;
        default:
          k = 25;
      }
      aC[i] = (char) (aC[i] ^ k);
    }
    return new String(aC).intern();
  }
}

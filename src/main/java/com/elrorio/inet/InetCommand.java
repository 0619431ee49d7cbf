/*
 * A timed session command whose id comes from lookupIdOf or lookupAltIdOf, depending on which
 * factory method builds it. Its name and the prefix of its parameter text are fixed strings built
 * at class load. getParametersString appends the numeric id to that prefix, and accept dispatches
 * the command to a MessageEventHandler7.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class InetCommand extends AbstractTimedCommand {

  /**
   * Both entries are built once, at class initialisation. Index 0 is the name and index 1 is the
   * prefix placed before the id.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public static InetCommand createWithOffset(SessionContext context) {
    return new InetCommand(context, lookupIdOf(context));
  }

  public static InetCommand createWithTimeout(SessionContext context) {
    return new InetCommand(context, lookupAltIdOf(context));
  }

  public InetCommand(SessionContext context, long id) {
    super(context, id);
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // String concatenation renders the long id in decimal. For example, id 42 yields the prefix
    // followed by 42.
    return strings[1] + id;
  }

  /**
   * The handler must be a MessageEventHandler7, or this cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((MessageEventHandler7) handler).handle(this);
  }
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character input gets this extra XOR.
      if(chars.length == 1)
          chars[0] ^= '\u0056';
      return chars;
  }

  private static String decodeString(char[] obfdString) {
      char[] c = obfdString;
      int i = 0;
      // The key is picked by index mod 5. For example, index 2 uses key 125.
      for(int j = c.length; j > i; i++) {
          int key;
          switch (i % 5) {
              case 0: key = 44; break;
              case 1: key = 1; break;
              case 2: key = 125; break;
              case 3: key = 27; break;
              default: key = 86; break;
          }
          c[i] ^= key;
      }

      return new String(c).intern();
  }

}

/*
 * A command carrying a delay that the constructor requires to be zero or more. Its name and
 * parameter label are strings decoded once at class load, and getParametersString appends the
 * delay after the label. Dispatch calls handle8 on a ResponseHandler4.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TimeoutEvent extends Command {

  private final long delay;

  private static final String[] strings;
  static {
    strings = new String[] {
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars(""))
    };
  }

  public TimeoutEvent(SessionContext context, long delay) {
    super(context);
    // Zero passes this check. A negative delay is rejected by Assert.greaterOrEqual, with
    // strings[1] as the message.
    Assert.greaterOrEqual(delay, 0L, strings[1]);
    this.delay = delay;
  }

  public long getDelay() {
    return delay;
  }

  public String getName() {
    return strings[2];
  }

  public String getParametersString() {
    return new StringBuffer().append(strings[0]).append(delay).toString();
  }

  protected void accept(EventHandler listener) {
    ((ResponseHandler4)listener).handle8(this);
  }

  static Class classRef;
  static Class loadClass(String s) {try {return Class.forName(s);}catch(ClassNotFoundException e) {NoClassDefFoundError error = new NoClassDefFoundError();error.initCause(e);throw error;}}
  
  
  // a single character gets an extra XOR before decryption
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    // Only a one-character input gets the extra XOR with 0x13 here; other lengths pass through as
    // they are.
    chars = chars.length == 1 ? new char[] { (char) (chars[0] ^ (char)0x13) } : chars;
    return chars;
  }

  // XOR with a repeating five-character key
  private static String decrypt(char[] input) {
    char[] chars = new char[input.length];
    for (int i = 0, count = chars.length; i < count; i++) {
      // Key positions repeat every five characters; for example, index 7 gives 7 mod 5 = 2 and
      // uses 0x67.
      chars[i] = (char)(input[i] ^ (char)(i % 5 == 0 ? 0x3B : (i % 5 == 1 ? 0x63 : (
            (i % 5 == 2 ? 0x67 :(i % 5 == 3 ? 0x71 : 0x13))))));
    }
    return new String(chars).intern();
  }
}

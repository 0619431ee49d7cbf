/*
 * A parameterless command whose name is decoded once in the static initializer and shared by every
 * instance. getParametersString adds nothing to it, and dispatch casts the handler to
 * ExtendedHandler and calls its handle method.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class CloseEvent extends Command {

  public CloseEvent(SessionContext context) {
    super(context);
  }

  private static final String NAME;

  static {
    NAME = decrypt(toXorChars(""));
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    return "";
  }

  protected void accept(EventHandler listener) {
    ((ExtendedHandler)listener).handle(this);
  }

  static Class classRef;
  static Class loadClass(String s) {try {return Class.forName(s);}catch(ClassNotFoundException e) {NoClassDefFoundError error = new NoClassDefFoundError();error.initCause(e);throw error;}}


  // a single character gets an extra XOR before decryption
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    // Only a one-character input is XORed with 0x41 first; any other length goes to decrypt
    // unchanged.
    chars = chars.length == 1 ? new char[] { (char) (chars[0] ^ (char)0x41) } : chars;
    return chars;
  }

  // XOR with a repeating five-character key
  private static String decrypt(char[] input) {
    char[] chars = new char[input.length];
    for (int i = 0, count = chars.length; i < count; i++) {
      // Each character is XORed with the key value at position i mod 5, so indexes 0 and 5 both
      // use 0x3C. The result is interned.
      chars[i] = (char)(input[i] ^ (char)(i % 5 == 0 ? 0x3C : (i % 5 == 1 ? 0x45 : (
            (i % 5 == 2 ? 0x13 :(i % 5 == 3 ? 0x72 : 0x41))))));
    }
    return new String(chars).intern();
  }
}

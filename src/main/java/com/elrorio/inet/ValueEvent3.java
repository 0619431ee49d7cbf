/*
 * Command holding one validated string value, shown by getParametersString as a label followed by
 * the value and dispatched to an ExchangeEventHandler through accept.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command containing a single non-null String value.
 */
public final class ValueEvent3 extends Command {

  private final String value;

  /**
   * Creates command with given parent session context.
   *
   * @param context Parent session context.
   * @param value   value
   */
  public ValueEvent3(SessionContext context, String value) {
    super(context);
    Assert.isValidString(value);
    // Stored as given, unlike UpperValueEvent, which upper-cases its value.
    this.value = value;
  }

  /**
   * Returns non-null String value.
   *
   * @return non-null value
   */
  public String getValue() {
    return value;
  }


  public String getName() {
    return labels[0];
  }


  public String getParametersString() {
    return new StringBuffer().append(labels[1]).append(value).toString();
  }


  /**
   * The handler must be an ExchangeEventHandler, otherwise the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((ExchangeEventHandler) handler).onValue(this);
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  static Class cachedClass;

  /**
   * Only a one-character input is changed by XOR; longer input is returned unchanged.
   */
  private static char[] decodeChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      char[] target = chars;
      target[0] ^= '\u001c';
    }

    return chars;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5 and interns the result.
   */
  private static String decodeString(char[] chars) {
    char[] result = chars;
    int length = chars.length;
    int index = 0;

    while(length > index) {
      char current = result[index];
      short key;
      switch(index % 5) {
      case 0:
        key = 12;
        break;
      case 1:
        key = 82;
        break;
      case 2:
        key = 102;
        break;
      case 3:
        key = 26;
        break;
      default:
        key = 28;
      }

      current = (char)(current ^ key);
      result[index] = current;
      ++index;
    }

    return (new String(result)).intern();
  }

  /**
   * Built once when the class initializes; getName uses entry 0 and getParametersString entry 1.
   */
  private static final String[] labels = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) };
}

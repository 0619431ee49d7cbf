/*
 * Command carrying a required value stored in upper case plus a second non-null value, shown by
 * getParametersString and dispatched to a StatusHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command containing non-null String uppercase value and other non-null String value.
 */
public final class UpperValueEvent extends Command {

  public static final String TYPE_NONE = "";
  public static final String TYPE_PLAIN = "";
  public static final String TYPE_HEX = "";
  public static final String TYPE_BASE64 = "";

  private final String upperValue;
  private final String extraValue;

  /**
   * Creates command with given parent session context and non-null values.
   *
   * @param context    parent session context
   * @param value      uppercase value
   * @param extraValue other value
   */
  public UpperValueEvent(SessionContext context, String value, String extraValue) {
    super(context);
    Assert.isValidString(value);
    // toUpperCase() uses the default locale, so the stored text can differ between locales, as
    // with "i" under a Turkish locale.
    upperValue = value.toUpperCase();
    Assert.notNull(extraValue);
    this.extraValue = extraValue;
  }

  /**
   * Returns non-null uppercase String value.
   *
   * @return uppercase value
   */
  public String getUpperValue() {
    return upperValue;
  }

  /**
   * Returns non-null String value.
   *
   * @return extra value
   */
  public String getExtraValue() {
    return extraValue;
  }


  public String getName() {
    return labels[0];
  }


  public String getParametersString() {
    // The label entries are used in the order 2 then 1, not by index.
    return new StringBuffer().append(labels[2]).append(upperValue).append(labels[1]).append(extraValue).toString();
  }


  /**
   * The handler must be a StatusHandler, otherwise the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((StatusHandler) handler).onStatus(this);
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
   * Only a one-character input is changed by XOR; longer input comes back unchanged.
   */
  private static char[] decodeChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      char[] target = chars;
      target[0] ^= '\u004c';
    }

    return chars;
  }

  /**
   * XORs each character in place with a key chosen by index modulo 5, then interns the result.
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
        key = 89;
        break;
      case 1:
        key = 13;
        break;
      case 2:
        key = 84;
        break;
      case 3:
        key = 24;
        break;
      default:
        key = 76;
      }

      current = (char)(current ^ key);
      result[index] = current;
      ++index;
    }

    return (new String(result)).intern();
  }

  /**
   * Built once at class initialization through both helpers.
   */
  private static final String[] labels = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}

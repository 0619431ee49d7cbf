package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command containing two non-null String values.
 */
public final class DualValueEvent extends Command {

  private final String firstValue;
  private final String secondValue;

  /**
   * Creates command with given parent session context and two non-null values.
   *
   * @param context     parent session context
   * @param secondValue second value
   * @param firstValue  first value
   */
  public DualValueEvent(SessionContext context, String secondValue, String firstValue) {
    super(context);
    Assert.notNull(firstValue);
    this.firstValue = firstValue;
    Assert.notNull(secondValue);
    this.secondValue = secondValue;
  }

  /**
   * Creates command with given parent session context and secondary non-null value.
   *
   * @param context     parent session context
   * @param secondValue secondary value
   */
  public DualValueEvent(SessionContext context, String secondValue) {
    this(context, secondValue, "");
  }

  /**
   * Returns first non-null String value.
   *
   * @return value
   */
  public String getFirstValue() {
    return firstValue;
  }

  /**
   * Returns second non-null String value.
   *
   * @return value
   */
  public String getSecondValue() {
    return secondValue;
  }


  public String getName() {
    return labels[0];
  }


  public String getParametersString() {
    return new StringBuffer().append(labels[1]).append(firstValue).append(labels[2]).append(secondValue).toString();
  }


  protected void accept(EventHandler handler) {
    ((SessionEventHandler5) handler).onDualValueEvent(this);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  static Class cachedClass;

  private static char[] decodeChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      char[] target = chars;
      target[0] ^= '1';
    }

    return chars;
  }

  private static String decodeString(char[] chars) {
    char[] result = chars;
    int length = chars.length;
    int index = 0;

    while(length > index) {
      char current = result[index];
      short key;
      switch(index % 5) {
      case 0:
        key = 107;
        break;
      case 1:
        key = 41;
        break;
      case 2:
        key = 59;
        break;
      case 3:
        key = 102;
        break;
      default:
        key = 49;
      }

      current = (char)(current ^ key);
      result[index] = current;
      ++index;
    }

    return (new String(result)).intern();
  }

  private static final String[] labels = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}

/*
 * Pairs a prefix from a fixed set with a value and normalises the value according to the prefix.
 * parse checks the offset, picks the first listed prefix that the text starts with at that offset,
 * and takes the value from after the prefix up to the next delimiter. Every constructor runs
 * setValue. setValue rejects tabs, then does one of four things depending on the prefix: replaces
 * the value with a literal, cuts it to three characters, keeps it as is, or reparses it as a long.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

class PrefixedValue {

  private String prefix;
  private String value;
  
  private static final String[] strings;

  /**
   * The startsWith tests run in order and the first match wins, so a prefix must come before any
   * shorter prefix that begins it.
   */
  public static PrefixedValue parse(String string, int offset) {
    Assert.notNull(string);
    Assert.inRangeInclusive(offset, 0L, string.length(), strings[2]);
    Assert.less(offset, string.indexOf("", offset), strings[3]);
    String prefix = "";
    String value = "";
    if (string.startsWith("", offset))
      prefix = "";
    else if (string.startsWith("", offset))
      prefix = "";
    else if (string.startsWith("", offset))
      prefix = "";
    else if (string.startsWith("", offset))
      prefix = "";
    else if (string.startsWith("", offset))
      prefix = "";
    else if (string.startsWith(strings[0], offset))
      prefix = strings[0];
    // Advancing by the matched prefix's length makes the value start right after that prefix.
    offset += prefix.length();
    value = string.substring(offset, string.indexOf("", offset));
    return new PrefixedValue(prefix, value);
  }

  /**
   * Each constructor ends here, so every value passes setValue's tab check and normalising.
   */
  public PrefixedValue(String prefix, String value) {
    Assert.notNull(prefix);
    Assert.notNull(value);
    this.prefix = prefix;
    setValue(value);
  }

  /**
   * Formats code in decimal, so 42 becomes "42", before the usual normalising.
   */
  public PrefixedValue(String prefix, long code) {
    this(prefix, Long.toString(code));
  }

  public PrefixedValue(String prefix) {
    this(prefix, "");
  }

  public String getPrefix() {
    return prefix;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    // A value containing a tab is refused before any branch runs.
    Assert.isTrue(value.indexOf("\t") == -1, strings[1]);
    // Prefixes are compared by identity. A prefix matches a branch only if it is the same interned
    // instance as a literal or a table entry. Otherwise it falls through to the Long branch.
    if (prefix == "" || prefix == "")
      this.value = "";
    else if (prefix == strings[0])
      this.value = value.substring(0, 3);
    else if (prefix == "")
      this.value = value;
    else
      this.value = Long.valueOf(value).toString();
  }

  public String toString() {
    return new StringBuffer().append(prefix).append(value).append("").toString();
  }
  
  static {
    String[] temp = new String[4];
    strings = temp;
    temp[0] = decodeString(xorChars(""));
    temp[1] = decodeString(xorChars(""));
    temp[2] = decodeString(xorChars(""));
    temp[3] = decodeString(xorChars(""));
  } // clinit()
  
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x4B);
    return chars;
  } // xorChars(String)
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 73;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])
  
} // PrefixedValue

/*
 * Holds three public string constants, each computed once at class initialization by passing a
 * literal through toMaskedChars and then unmask. The protected constructor allows only subclasses
 * and same-package code to create instances.
 */
package com.elrorio.inet.vfs;

public class VfsConstants {
  public static final String first = unmask(toMaskedChars(""));

  public static final String second = unmask(toMaskedChars(""));

  public static final String third = unmask(toMaskedChars(""));

  protected VfsConstants() {
  }

  /**
   * Changes only a one-char input; any other length passes through unchanged.
   */
  private static final char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 75);
    }
    return chars;
  }

  // Decodes an obfuscated string literal.
  private static final String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Five keys rotate by index modulo 5, and each char is XORed in place before interning.
      switch (i % 5) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 101;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}

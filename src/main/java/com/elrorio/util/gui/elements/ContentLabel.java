/*
 * A JLabel whose text is built from a prefix and a body placed between three fixed fragments. The
 * fragments are computed once, when the class loads, by a character XOR routine.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.JLabel;

public class ContentLabel extends JLabel {

  /**
   * The fragments are joined in this order: part 0, prefix, part 1, text, part 2.
   */
  private static final String[] TEXT_PARTS = {xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars(""))};

  public ContentLabel() {
  }

  public ContentLabel(String prefix, String text) {
    setText(prefix, text);
  }

  public void setText(String prefix, String text) {
    // Both arguments are checked with Assert.notNull before the label text is replaced.
    Assert.notNull(prefix);
    Assert.notNull(text);
    super.setText(new StringBuffer().append(TEXT_PARTS[0]).append(prefix).append(TEXT_PARTS[1]).append(text).append(TEXT_PARTS[2]).toString());
  }

  /**
   * A one-character input is XORed here with 'G' and then XORed again by xorDecode, so that
   * character passes through two XORs.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'G');
    }

    return chars;
  }

  /**
   * Each character is XORed in place with one of five keys, chosen by its index modulo 5, and the
   * result is interned.
   */
  private static String xorDecode(char[] array) {
    for(int i = 0, size = array.length; i < size; ++i) {
      switch (i % 5) {
        case 0:
          array[i] = (char)(array[i] ^ 4);
          break;
        case 1:
          array[i] = (char)(array[i] ^ 112);
          break;
        case 2:
          array[i] = (char)(array[i] ^ 102);
          break;
        case 3:
          array[i] = (char)(array[i] ^ 80);
          break;
        case 4:
          array[i] = (char)(array[i] ^ 71);
          break;
        default:
          array[i] = (char)(array[i] ^ 71);
          break;
      }
    }

    return new String(array).intern();
  }
}

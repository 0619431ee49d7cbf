/*
 * A bold JLabel whose font is larger than the inherited one by a fixed number of points. The
 * increment is checked and stored before updateFont runs. The font is derived only once, in the
 * constructor, so changing the look and feel later does not reapply the increment. The message for
 * the size check is built when the class loads with a position-keyed XOR.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.Font;

import javax.swing.JLabel;

public class HeaderLabel extends JLabel {

  /**
   * Points added to the inherited font size; Assert.greaterOrEqual checks it against zero.
   */
  private final int size;
  private static final String SIZE_MESSAGE = xorDecode(xorChars(""));

  public HeaderLabel(int size) {
    Assert.greaterOrEqual(size, 0L, SIZE_MESSAGE);
    this.size = size;
    updateFont();
  }

  public HeaderLabel(int size, String text) {
    this(size);
    setText(text);
  }

  private void updateFont() {
    Font currentFont = getFont();
    // For example, an inherited 12-point font with size 4 becomes a 16-point bold font of the same
    // family.
    Font font = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize() + size);
    setFont(font);
  }

  /**
   * A one-character input gets an extra XOR with 78 before the position keys are applied.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 78;
    }

    return chars;
  }

  /**
   * XORs each character in place with the key for its index modulo 5, then interns the string.
   */
  private static String xorDecode(char[] array) {
    for(int i = 0, size = array.length; i < size; ++i) {
      switch (i % 5) {
        case 0:
          array[i] ^= 11;
          break;
        case 1:
          array[i] ^= 70;
          break;
        case 2:
          array[i] ^= 101;
          break;
        case 3:
          array[i] ^= 113;
          break;
        case 4:
          array[i] ^= 78;
          break;
        default:
          array[i] ^= 78;
          break;
      }
    }

    return new String(array).intern();
  }
}

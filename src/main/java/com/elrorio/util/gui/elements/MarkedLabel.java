/*
 * A JLabel that places each text given to setText between two fixed fragments. The fragments are
 * built when the class loads by a position-keyed character XOR.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.UITools;

import javax.swing.JLabel;

public class MarkedLabel extends JLabel {

  public static int markCount;
  /**
   * Index 1 goes before the text and index 0 after it.
   */
  private static final String[] TEXT_PARTS = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

  public MarkedLabel() {
  }

  /**
   * super(text) already passes through the overridden setText, so the text is wrapped before
   * fixComponentSize runs. Only this constructor calls fixComponentSize.
   */
  public MarkedLabel(String text) {
    super(text);
    UITools.fixComponentSize(this);
  }

  public void setText(String s) {
    // StringBuffer.append writes a null s as the four characters "null".
    super.setText(new StringBuffer().append(TEXT_PARTS[1]).append(s).append(TEXT_PARTS[0]).toString());
  }

  /**
   * A one-character input gets an extra XOR with 62 before xorDecode runs.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 62;
    }

    return chars;
  }

  /**
   * XORs each character in place with the key for its index modulo 5 and interns the result.
   */
  private static String xorDecode(char[] array) {
    for(int i = 0, size = array.length; i < size; ++i) {
      switch (i % 5) {
        case 0:
          array[i] ^= 11;
          break;
        case 1:
          array[i] ^= 26;
          break;
        case 2:
          array[i] ^= 127;
          break;
        case 3:
          array[i] ^= 41;
          break;
        case 4:
          array[i] ^= 62;
          break;
        default:
          array[i] ^= 62;
          break;
      }
    }

    return new String(array).intern();
  }
}

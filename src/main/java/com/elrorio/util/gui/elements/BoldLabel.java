/*
 * Uses the font the look and feel gives the label and switches it to the bold style, keeping its
 * family name and point size.
 */
package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

public class BoldLabel extends JLabel {

  public BoldLabel() {
    updateFont();
  }

  public BoldLabel(String text) {
    super(text);
    updateFont();
  }

  private void updateFont() {
    Font currentFont = getFont();
    // Only the style changes: a 12-point plain font becomes a 12-point bold font of the same
    // family.
    Font font = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize());
    setFont(font);
  }
}

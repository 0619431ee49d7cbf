/*
 * A JTextField that cannot be edited and has no border, so it looks like a label while its text
 * can still be selected.
 */
package com.elrorio.util.gui.elements;

import javax.swing.JTextField;

public class LabelField extends JTextField {

  public LabelField() {
    init();
  }

  public LabelField(String text) {
    super(text);
    init();
  }

  public LabelField(int columns) {
    super(columns);
    init();
  }

  public LabelField(String text, int columns) {
    super(text, columns);
    init();
  }

  private void init() {
    setEditable(false);
    setBorder(null);
    setCaretPosition(0);
  }

  /**
   * A look-and-feel change installs a default border again, so init reapplies the settings after
   * super.updateUI.
   */
  public void updateUI() {
    super.updateUI();
    init();
  }
}

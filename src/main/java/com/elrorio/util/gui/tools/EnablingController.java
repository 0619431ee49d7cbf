/*
 * Enables the target components while a check box is selected and disables them otherwise. It also
 * follows a boolean property of the box, whose name is held in ENABLED_PROPERTY. The controller
 * registers itself on the box for item changes and for that property, then applies the box's
 * current selection. A false property value disables the targets; a true one enables them again
 * only while the box is selected. The property name is built when the class loads by a
 * position-keyed character XOR.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class EnablingController implements ItemListener, PropertyChangeListener {

  private final JCheckBox source;
  private final JComponent[] targets;
  private static final String ENABLED_PROPERTY = xorDecode(xorChars(""));
  public static int activeCount;

  public EnablingController(JCheckBox source, JComponent[] targets) {
    Assert.notNull(source);
    this.source = source;
    this.source.addItemListener(this);
    this.source.addPropertyChangeListener(ENABLED_PROPERTY, this);
    Assert.notNull(targets);
    this.targets = targets;
    // Sets the initial state, because the item listener reports only later changes.
    setEnabled(source.isSelected());
  }

  public EnablingController(JCheckBox source, JComponent target) {
    this(source, new JComponent[] {target});
  }

  public EnablingController(JCheckBox source, JComponent target1, JComponent target2) {
    this(source, new JComponent[] {target1, target2});
  }

  public void itemStateChanged(ItemEvent e) {
    // SELECTED enables the targets, and DESELECTED disables them.
    setEnabled(e.getStateChange() == ItemEvent.SELECTED);
  }

  private void setEnabled(boolean enabled) {
    boolean quality = Notification.invertColors;

    for(int i = 0; i < targets.length; ++i) {
      targets[i].setEnabled(enabled);
      if (quality) {
        break;
      }
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // The new value is parsed from its string form, so anything other than "true" (in any case)
    // gives false. A null new value makes toString throw NullPointerException.
    boolean enabled = Boolean.valueOf(evt.getNewValue().toString()).booleanValue();
    // For example, if the property turns true while the box is unselected, the targets stay
    // disabled; a false value disables them whatever the selection.
    if (enabled && source.isSelected() || !enabled) {
      setEnabled(enabled);
    }

  }

  /**
   * A one-character input gets an extra XOR with 34 before the position keys are applied.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 34);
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
          array[i] = (char)(array[i] ^ 9);
          break;
        case 1:
          array[i] = (char)(array[i] ^ 98);
          break;
        case 2:
          array[i] = (char)(array[i] ^ 58);
          break;
        case 3:
          array[i] = (char)(array[i] ^ 31);
          break;
        case 4:
          array[i] = (char)(array[i] ^ 34);
          break;
        default:
          array[i] = (char)(array[i] ^ 34);
          break;
      }
    }

    return new String(array).intern();
  }
}

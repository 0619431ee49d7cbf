/*
 * List cell renderer that reuses this single check box for every cell. For each cell it copies the
 * list's selection or normal colors, ticks the box from the SelectableElement's flag and labels it
 * with the value's toString.
 */
package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SelectableElementRenderer extends JCheckBox implements ListCellRenderer
{

  /**
   * @see ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
   * Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent(JList list, Object value,
    int index, boolean isSelected, boolean cellHasFocus)
  {
    if (isSelected)
    {
      this.setBackground(list.getSelectionBackground());
      this.setForeground(list.getSelectionForeground());
      // When Notification.invertColors is set, a selected row gets the normal colors, overriding
      // the two lines above.
      if(Notification.invertColors)
      {
        this.setBackground(list.getBackground());
        this.setForeground(list.getForeground());
      }
    } else
    {
      this.setBackground(list.getBackground());
      this.setForeground(list.getForeground());
    }
    // Every list value must be a SelectableElement, otherwise this cast throws ClassCastException.
    SelectableElement se = (SelectableElement) value;
    this.setSelected(se.isSelected());
    this.setText(se.getValue().toString());
    return this;
  }
}

/*
 * JList backed by a SelectableListModel built from the given elements and flag, and rendered with
 * check boxes. The selected and unselected accessors forward to that model, so replacing the model
 * with another type makes them throw ClassCastException.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JList;

public class SelectableList extends JList
{

  public SelectableList(Object[] elements, boolean selected)
  {
    super(new SelectableListModel(elements, selected));
    this.setCellRenderer(new SelectableElementRenderer());
  }

  public Object[] getSelected()
  {
    return ((SelectableListModel) getModel()).getSelected();
  }

  public void setSelected(Object[] selected)
  {
    ((SelectableListModel) getModel()).setSelected(selected);
  }

  public Object[] getUnselected()
  {
    return ((SelectableListModel) getModel()).getUnselected();
  }

  public void setUnselected(Object[] unselected)
  {
    ((SelectableListModel) getModel()).setUnselected(unselected);
  }
}

package com.elrorio.util.gui.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The model of a <code>SelectableList</code>: values, each held in a <code>SelectableElement</code>
 * that is selected or not, in an order that rows can be moved in.
 */
public class SelectableListModel extends AbstractListModel implements RowList
{

  private List elements;

  public SelectableListModel(Object[] values, boolean selected)
  {
    elements = new ArrayList();
    for (int i = 0; i < values.length; i++)
      elements.add(new SelectableElement(values[i], selected));
  }

  public int getSize()
  {
    return elements.size();
  }

  public Object getElementAt(int index)
  {
    return elements.get(index);
  }

  public Object[] getSelected()
  {
    return getValues(true);
  }

  public Object[] getUnselected()
  {
    return getValues(false);
  }

  /**
   * Selects the given values of the list, first and in the given order, and unselects the others.
   */
  public void setSelected(Object[] selected)
  {
    List chosen = Arrays.asList(selected);
    List result = new ArrayList();
    for (int i = 0; i < selected.length; i++)
      if (indexOf(selected[i]) != -1 && indexOf(result, selected[i]) == -1)
        result.add(new SelectableElement(selected[i], true));
    for (int i = 0; i < elements.size(); i++)
    {
      Object value = ((SelectableElement) elements.get(i)).getValue();
      if (!chosen.contains(value))
        result.add(new SelectableElement(value, false));
    }
    setElements(result);
  }

  /**
   * Unselects the given values of the list and selects the others, keeping the order.
   */
  public void setUnselected(Object[] unselected)
  {
    List chosen = Arrays.asList(unselected);
    List result = new ArrayList();
    for (int i = 0; i < elements.size(); i++)
    {
      Object value = ((SelectableElement) elements.get(i)).getValue();
      result.add(new SelectableElement(value, !chosen.contains(value)));
    }
    setElements(result);
  }

  public int moveUp(int position)
  {
    if (position <= 0 || position >= elements.size())
      return position;
    swap(position - 1, position);
    return position - 1;
  }

  public int moveDown(int position)
  {
    if (position < 0 || position >= elements.size() - 1)
      return position;
    swap(position, position + 1);
    return position + 1;
  }

  private Object[] getValues(boolean selected)
  {
    List values = new ArrayList();
    for (int i = 0; i < elements.size(); i++)
    {
      SelectableElement element = (SelectableElement) elements.get(i);
      if (element.isSelected() == selected)
        values.add(element.getValue());
    }
    return values.toArray();
  }

  private int indexOf(Object value)
  {
    return indexOf(elements, value);
  }

  private static int indexOf(List elements, Object value)
  {
    for (int i = 0; i < elements.size(); i++)
      if (((SelectableElement) elements.get(i)).getValue().equals(value))
        return i;
    return -1;
  }

  private void swap(int first, int second)
  {
    elements.set(first, elements.set(second, elements.get(first)));
    fireContentsChanged(this, first, second);
  }

  private void setElements(List result)
  {
    int last = Math.max(elements.size(), result.size()) - 1;
    elements = result;
    fireContentsChanged(this, 0, last);
  }
}

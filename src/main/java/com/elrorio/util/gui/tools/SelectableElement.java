/*
 * Wraps a non-null value together with a checked flag. onClick flips the flag;
 * SelectableElementRenderer draws the flag as a check box and SelectableListListener calls
 * onClick.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

public class SelectableElement
{

  private final Object value;
  private boolean selected;

  public SelectableElement(Object value, boolean selected)
  {
    Assert.notNull(value);
    this.value = value;
    this.selected = selected;
  }

  public Object getValue()
  {
    return value;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void onClick()
  {
    selected = !selected;
  }
}

/*
 * Table header renderer that decorates another renderer's component. It delegates rendering, then
 * gives the column equal to selectedColumn a lowered bevel border and every other column the
 * UIManager border stored under borderKey. The preferred size is read before the border is changed
 * and set again afterwards, so swapping borders does not resize header cells. Only JComponent
 * results are decorated; any other component is returned unchanged. When Notification.invertColors
 * is set, the selected column also gets the plain UIManager border.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * <p>Table header renderer that draws the header of the selected column
 * with a lowered bevel border.</p>
 */
public class SelectableHeaderRenderer extends DefaultTableCellRenderer
{

  private final TableCellRenderer defaultRenderer;
  private int selectedColumn;
  private boolean descending;

  /**
   * UIManager lookup key for the plain header border, produced by the decode helpers at the
   * bottom.
   */
  private static final String borderKey = decode(toChars(""));

  public SelectableHeaderRenderer(TableCellRenderer renderer, int selectedColumn)
  {
    Assert.notNull(renderer);
    this.defaultRenderer = renderer;
    setSelectedColumn(selectedColumn);
  }

  public void setSelectedColumn(int col)
  {
    selectedColumn = col;
  }

  /**
   *
   * @param table     table view_panel
   * @param value     object value
   * @param isSelected    true if selected
   * @param hasFocus      true if focus rendering
   * @param row           row number
   * @param column        column number
   *
   * @return  rendered component
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus,
                                                 int row, int column)
  {
    Component c = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (c instanceof JComponent)
    {
      JComponent jc = (JComponent) c;
      Dimension d = c.getPreferredSize();
      // column is the view index JTable passes, so setSelectedColumn must use view indexes too; a
      // value that matches no column leaves every header with the plain border.
      if (selectedColumn == column)
      {
        jc.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
          Color.lightGray, Color.DARK_GRAY));
        if(Notification.invertColors)
        {
          jc.setBorder(UIManager.getBorder(borderKey));
        }
      } else
      {
        jc.setBorder(UIManager.getBorder(borderKey));
      }
      jc.setPreferredSize(d);
    }
    return c;
  }

  private Icon getHeaderRendererIcon(int column)
  {
    return null;
  }

  private static char[] toChars(String s){char[] chars = s.toCharArray();if(chars.length==1){chars[0]^='e';}return chars;}
  private static String decode(char[] chars){for(int i=0,l=chars.length; i<l ;++i){char c = chars[i];switch(i%5){case 0:{c^='\r';break;}case 1:{c^='W';break;}case 2:{c^='Q';break;}case 3:{c^='`';break;}case 4:{c^='e';break;}}chars[i]=c;}return new String(chars).intern();}
}

package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by a column. A click on a column's
 * header sorts by that column, a second click reverses the order; the header of the sorted column
 * is marked by a <code>SelectableHeaderRenderer</code>.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{

  private final TableModel model;
  private final SelectableHeaderRenderer headerRenderer;
  private int sortColumn = -1;
  private boolean descending;
  private Integer[] viewToModel;

  public TableSorter(TableModel model, final JTableHeader header)
  {
    Assert.notNull(model);
    Assert.notNull(header);
    this.model = model;
    this.model.addTableModelListener(this);
    this.headerRenderer = new SelectableHeaderRenderer(header.getDefaultRenderer(), -1);
    header.setDefaultRenderer(headerRenderer);
    header.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        int viewColumn = header.columnAtPoint(e.getPoint());
        if (viewColumn == -1)
          return;
        int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
        descending = column == sortColumn && !descending;
        sortColumn = column;
        headerRenderer.setSelectedColumn(viewColumn);
        sort();
        header.repaint();
      }
    });
  }

  /**
   * Returns the row of the underlying model that is shown at the given row.
   */
  public int modelIndex(int viewIndex)
  {
    Integer[] rows = viewToModel;
    return rows == null || viewIndex < 0 || viewIndex >= rows.length ? viewIndex : rows[viewIndex].intValue();
  }

  public int getRowCount()
  {
    return model.getRowCount();
  }

  public int getColumnCount()
  {
    return model.getColumnCount();
  }

  public String getColumnName(int column)
  {
    return model.getColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return model.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column)
  {
    return model.isCellEditable(modelIndex(row), column);
  }

  public Object getValueAt(int row, int column)
  {
    return model.getValueAt(modelIndex(row), column);
  }

  public void setValueAt(Object value, int row, int column)
  {
    model.setValueAt(value, modelIndex(row), column);
  }

  public void tableChanged(TableModelEvent e)
  {
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
    {
      viewToModel = null;
      sortColumn = -1;
      headerRenderer.setSelectedColumn(-1);
      fireTableStructureChanged();
      return;
    }
    sort();
  }

  private void sort()
  {
    if (sortColumn == -1 || sortColumn >= model.getColumnCount())
    {
      viewToModel = null;
    }
    else
    {
      Integer[] rows = new Integer[model.getRowCount()];
      for (int i = 0; i < rows.length; i++)
        rows[i] = new Integer(i);
      final int column = sortColumn;
      final boolean reverse = descending;
      Arrays.sort(rows, new Comparator()
      {
        public int compare(Object first, Object second)
        {
          int result = compareValues(model.getValueAt(((Integer) first).intValue(), column),
            model.getValueAt(((Integer) second).intValue(), column));
          return reverse ? -result : result;
        }
      });
      viewToModel = rows;
    }
    fireTableDataChanged();
  }

  private static int compareValues(Object first, Object second)
  {
    if (first == null || second == null)
      return first == null ? (second == null ? 0 : -1) : 1;
    if (first instanceof Comparable && first.getClass().equals(second.getClass()))
      return ((Comparable) first).compareTo(second);
    return first.toString().compareToIgnoreCase(second.toString());
  }
}

/*
 * Table model that shows a list of strings in one column and offers row edits to its caller. Every
 * mutation changes the backing list and then fires a whole-table data change, so listeners redraw
 * everything after each edit. Column headers are localized once in the constructor from the static
 * string table, whose length sets the column count.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class StringListTableModel extends AbstractTableModel
    implements RowList {

    private static final String[] strings;
    /**
     * Sized from strings, which the static block fills when the class initializes, before any
     * instance is built.
     */
    private final String columnNames[] = new String[strings.length];
    private final List rows;

    public StringListTableModel(EventContext eventcontext, String[] items) {
        super();
        
        int stopEarly = RunTaskAction.retryEnabled;
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = (new StringResource(eventcontext, strings[i])).toString();
            if (stopEarly != 0) break;
        }

        rows = new ArrayList();
        setRows(items);
    }

    public String[] getRows() {
        // Returns a new array on each call, so changing the array does not alter the model.
        return (String[])rows.toArray(new String[rows.size()]);
    }

    public void setRows(String[] items) {
        rows.clear();
        // Arrays.asList throws NullPointerException on a null array. An empty array leaves the
        // model with no rows.
        rows.addAll(Arrays.asList(items));
        fireTableDataChanged();
    }

    public String getRow(int i) {
        return (String)rows.get(i);
    }

    public void addRow(String item) {
        rows.add(item);
        fireTableDataChanged();
    }

    public void insertRow(int i, String item) {
        rows.add(i, item);
        fireTableDataChanged();
    }

    public String removeRow(int i) {
        String s = (String)rows.remove(i);
        fireTableDataChanged();
        return s;
    }

    /**
     * Matches by equals, so a duplicate string anywhere in the list counts as present.
     */
    public boolean containsRow(String item) {
        return rows.contains(item);
    }

    /**
     * Returns the row's new index, so the caller can reselect it. For example, rows a, b, c with
     * moveUp(2) become a, c, b and the method returns 1. moveUp(0) returns 0 and fires no event.
     */
    public int moveUp(int i) {
        if (i > 0) {
            int j = i - 1;
            rows.add(j, rows.remove(i));
            fireTableDataChanged();
            return j;
        } else {
            return i;
        }
    }

    /**
     * Mirrors moveUp: the last row stays where it is, and its own index is returned without an
     * event.
     */
    public int moveDown(int i) {
        if (i < getRowCount() - 1) {
            int j = i + 1;
            rows.add(j, rows.remove(i));
            fireTableDataChanged();
            return j;
        } else {
            return i;
        }
    }

    
    public int getColumnCount() {
        return columnNames.length;
    }

    
    public int getRowCount() {
        return rows.size();
    }

    
    /**
     * Only column 0 exists, so any other column throws IndexOutOfBoundsException. A bad row index
     * throws from the list first.
     */
    public Object getValueAt(int i, int j) {
        String s = getRow(i);
        switch(j) {
        case 0:
            return s;
        }
        throw new IndexOutOfBoundsException();
    }

    
    public String getColumnName(int i) {
        return columnNames[i];
    }

    static  {
        strings = (new String[] {
            decodeString(decodeChars(""))
        });
    }

   private static char[] decodeChars(String str)
   {
      char ac[] = str.toCharArray();
      // Only a one-character input gets this extra XOR with 0x24.
      if (ac.length == 1)
         ac[0] = (char)(ac[0] ^ 0x24);
      return ac;
   }

   // XOR-decodes an entry of the string table
   private static String decodeString(char[] cipher)
   {
      int i = cipher.length;
      // The key cycles by index modulo 5 through 98, 31, 30, 4 and 36, and the result is interned.
      for (int j = 0; i > j; j++)
         cipher[j] = (char)(cipher[j] ^ (j % 5 == 0 ? 98 : (j % 5 == 1 ? 31 : (j % 5 == 2 ? 30 : (j % 5 == 3 ? 4 : 36)))));
      return new String(cipher).intern();
   }
}

/*
 * Swing table model that shows a Properties object as two columns, key and value, with rows
 * ordered by sorted key. setProperties rebuilds the rowKeys list from the given object and sorts
 * it. getValueAt and setValueAt map a row index back through that list to the live Properties, so
 * edits write straight into the object that was handed in. Column titles are resolved once, in the
 * constructor, from the headerKeys resource keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class PropertiesTableModel extends AbstractTableModel
{
    private static final String[] headerKeys;

    static
    {
        headerKeys = new String[]{decodeString(scrambleChars("")), decodeString(scrambleChars(""))};
    }

    /**
     * There is one title slot per header key, so the column count follows headerKeys.length.
     */
    private final String[] columnTitles = new String[headerKeys.length];
    private final List rowKeys;
    /**
     * This is null until setProperties is first called. Before that the row count is zero, so a
     * JTable asks for no cells that would read it.
     */
    private Properties properties;

    public PropertiesTableModel(EventContext context) {
        super();

        for (int i = 0; i < columnTitles.length; i++)
        {
            columnTitles[i] = new StringResource(context, headerKeys[i]).toString();

            if (TabbedContentPanel.enabled) break;
        }

        this.rowKeys = new ArrayList();
    }

    public void setProperties(Properties properties)
    {
        // Rejecting null here keeps properties non-null once any rows exist.
        Assert.notNull(properties);

        this.properties = properties;
        rowKeys.clear();

        // propertyNames also lists keys from the defaults chain, and getProperty for column 1
        // falls back to those defaults too.
        Enumeration enumeration = this.properties.propertyNames();
        while (enumeration.hasMoreElements())
        {
            String key = (String) enumeration.nextElement();
            rowKeys.add(key);

            if (TabbedContentPanel.enabled) break;
        }

        // Sorting uses String natural order, which is case-sensitive: keys b, A, a become rows A,
        // a, b.
        Collections.sort(rowKeys);
        // A single full data-changed event lets the view re-query the row count and every cell
        // after the list is rebuilt.
        fireTableDataChanged();
    }

    public Properties getProperties()
    {
        return properties;
    }

    public int getColumnCount()
    {
        return columnTitles.length;
    }

    public String getColumnName(int column)
    {
        return columnTitles[column];
    }

    public int getRowCount()
    {
        return rowKeys.size();
    }

    public Object getValueAt(int row, int column)
    {
        // A row outside the list throws IndexOutOfBoundsException from the List before the column
        // is checked.
        String key = (String) rowKeys.get(row);
        switch (column)
        {
            case 0:
                return key;

            case 1:
                return properties.getProperty(key);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setValueAt(Object aValue, int row, int column)
    {
        String key = (String) rowKeys.get(row);
        // The value is stored via toString, so a null aValue throws NullPointerException. The key
        // list stays unchanged because only existing rows are edited.
        properties.setProperty(key, aValue.toString());
        // Only the edited cell is refreshed, since no row is added or moved.
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column)
    {
        // Only the value column can be edited
        if (column == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public Class getColumnClass(int columnIndex)
    {
        // The class is loaded by name once and cached in a static field shared by every instance.
        // columnIndex is not consulted, so all columns report the same class.
        if (columnClassCache == null)
        {
            columnClassCache = loadClass(className);
        }
        return columnClassCache;
    }

    static Class columnClassCache;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes a NoClassDefFoundError with the lookup failure as its cause,
            // so callers face no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    private static final String className = decodeString(scrambleChars(""));

    // Decodes the obfuscated string constants of this class
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x50;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with one of five keys chosen by its index mod 5, then interned.
            chars[i] ^= (char) (i % 5 == 0 ? 24 : (i % 5 == 1 ? 66 : (i % 5 == 2 ? 32 : (i % 5 == 3 ? 102 : 80))));
        }
        return new String(chars).intern();
    }
}

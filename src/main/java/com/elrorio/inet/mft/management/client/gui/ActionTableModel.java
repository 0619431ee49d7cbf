/*
 * Backs a two-column Swing table whose rows are action classes: column 0 shows the Class itself
 * and column 1 a description read once from a fresh instance when the class is added. Row order
 * lives in the rows list and descriptions are cached in a map keyed by class, so each mutator
 * updates both before firing a full data-changed event. moveUp and moveDown return the row's
 * resulting index so a caller can keep the moved row selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class ActionTableModel extends AbstractTableModel implements RowList {

    private static final int firstColumn = 0;
    private static final String emptyText = "";
    private static final String[] columnKeys;

    private final String[] columnNames;
    /**
     * Ordered Class objects; list position equals table row index.
     */
    private final List rows;
    /**
     * Description per class, filled by addClass so getValueAt never instantiates during painting.
     */
    private final Map descriptions;
    /**
     * Column classes are loaded by name on first request and then cached in these static fields.
     */
    static Class classColumnClass;
    static Class stringColumnClass;
    private static final String[] texts = { decode(""),
                                            decode("") };

    static {
        columnKeys = new String[] { decode(""),
                                    decode("") };
    }

    /**
     * Resolves localized column names through the context first, then fills rows with the given
     * classes via setClasses.
     */
    public ActionTableModel(EventContext context, Class[] classes) {
        super();
        int flag = PropertyPanel.num;
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i += 1) {
            columnNames[i] =
                    new StringResource(context, columnKeys[i]).toString();
            if (flag != 0) {
                break;
            }
        }
        rows = new ArrayList();
        descriptions = new HashMap();
        setClasses(classes);
    }

    public Class[] getClasses() {
        return (Class[]) rows.toArray(new Class[rows.size()]);
    }

    /**
     * Replaces the whole content; a null array throws NullPointerException after both collections
     * are already cleared.
     */
    public void setClasses(Class[] classes) {
        int flag = PropertyPanel.num;
        rows.clear();
        descriptions.clear();
        for (int i = 0; i < classes.length; i += 1) {
            addClass(classes[i]);
            if (flag != 0) {
                break;
            }
        }
        fireTableDataChanged();
    }

    /**
     * Null is rejected by the assertion; adding the class instantiates it once to read its
     * description.
     */
    public void addClass(Class cls) {
        Assert.notNull(cls);
        rows.add(cls);
        descriptions.put(cls, readDescription(cls));
        fireTableDataChanged();
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the list before the map is
     * touched.
     */
    public void removeClass(int index) {
        Class cls = (Class) rows.remove(index);
        descriptions.remove(cls);
        fireTableDataChanged();
    }

    public Class getClassAt(int index) {
        return (Class) rows.get(index);
    }

    public boolean containsClass(Class cls) {
        return rows.contains(cls);
    }

    /**
     * Example: index 3 is removed and reinserted at 2, and 2 is returned; index 0 returns 0 and
     * fires nothing.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            rows.add(newIndex, rows.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }

    /**
     * Example: with 5 rows, index 4 is already last and is returned unchanged; index 1 moves to 2.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            rows.add(newIndex, rows.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Column 0 gets one cached class and every other column the second one.
     */
    public Class getColumnClass(int column) {
        if (column == firstColumn) {
            return (classColumnClass == null ?
                    (classColumnClass = loadClass(texts[0])) :
                    classColumnClass);
        }
        return (stringColumnClass == null ?
                (stringColumnClass = loadClass(texts[1])) :
                stringColumnClass);
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Invalid row indexes fail in getClassAt; column indexes other than 0 and 1 throw
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        Class value = getClassAt(rowIndex);
        switch (colIndex) {
            case 0:
                return value;

            case 1:
                return descriptions.get(value);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Requires a no-argument constructor and an AbstractAction subtype; any Exception, including a
     * ClassCastException, yields the empty text instead of failing the add.
     */
    private String readDescription(Class cls) {
        try {
            return ((AbstractAction) cls.newInstance()).getDescription();
        } catch (Exception e) {
            return emptyText;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying it
     * as cause, so lookups can sit inside expressions.
     */
    static Class loadClass(String name) {
        Class loaded;
        try {
            loaded = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
                    initCause(e);
        }
        return loaded;
    }

    /** Restores an obfuscated string constant. */
    private static String decode(String s) {
        char[] xor = new char[] { 'K', 'u', 'l', 'N', '3' };
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        for (int j = 0; j < chars.length; j += 1) {
            char c = chars[j];
            chars[j] = (char) (c ^ xor[j % 5]);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}

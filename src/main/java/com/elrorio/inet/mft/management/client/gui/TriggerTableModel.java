/*
 * Backs a Swing table with an ordered list of Trigger objects shown in four columns: name, event
 * class, expression, and the action classes of the trigger's contexts. Column labels are looked up
 * through StringResource once, in the constructor. Each method that changes the list then calls
 * fireTableDataChanged, so attached tables refresh completely. moveUp and moveDown reorder rows
 * and return the row's new index for the caller to reselect.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {

    /**
     * Sized from the static columnNames, which are ready before any instance is created.
     */
    private final String[] columnLabels = new String[columnNames.length];
    private final List triggers;

    public TriggerTableModel(EventContext context, Trigger[] triggers) {
        super();
        for (int i=0; i < columnLabels.length; i++) {
            columnLabels[i] = new StringResource(context, columnNames[i]).toString();
            if (PropertyPanel.counter != 0) break;
        }
        // The list must exist before setTriggers, which clears it and then copies the array's
        // elements, so later changes to the caller's array do not affect the model.
        this.triggers = new ArrayList();
        setTriggers(triggers);
    }

    public Trigger[] getTriggers() {
        // Returns a new array each time, so callers cannot change the list through it.
        return (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
    }

    public void setTriggers(Trigger[] triggers) {
        this.triggers.clear();
        this.triggers.addAll(Arrays.asList(triggers));
        fireTableDataChanged();
    }

    public Trigger getTrigger(int row) {
        // An out-of-range row makes the list throw IndexOutOfBoundsException.
        return (Trigger) triggers.get(row);
    }

    public void addTrigger(Trigger trigger) {
        // Null triggers are rejected here and in setTrigger.
        Assert.notNull(trigger);
        triggers.add(trigger);
        fireTableDataChanged();
    }

    public void setTrigger(int row, Trigger trigger) {
        Assert.notNull(trigger);
        triggers.set(row, trigger);
        fireTableDataChanged();
    }

    public void removeTrigger(int row) {
        triggers.remove(row);
        fireTableDataChanged();
    }

    public boolean containsTrigger(Trigger trigger) {
        // Membership uses Trigger.equals.
        return triggers.contains(trigger);
    }

    public int moveUp(int rowId) {
        if (rowId > 0) {
            // Example: with [A,B,C] and rowId 2, remove(2) returns C and add(1, C) gives [A,C,B],
            // so 1 is returned. Row 0 is returned unchanged and no event fires.
            triggers.add(rowId - 1, triggers.remove(rowId));
            rowId--;
            fireTableDataChanged();
        }
        return rowId;
    }

    public int moveDown(int rowId) {
        // Example: with [A,B,C] and rowId 0, removing A and inserting it at 1 gives [B,A,C], so 1
        // is returned. The last row is returned unchanged.
        if (rowId < getRowCount()-1) {
            triggers.add(rowId+1, triggers.remove(rowId));
            rowId++;
            fireTableDataChanged();
        }
        return rowId;
    }

    public int getColumnCount() {
        return columnLabels.length;
    }

    public Class getColumnClass(int column) {
        // Columns 1 and 3 report the class named by strings[1] and all others the class named by
        // strings[0]; each is loaded on first request and cached in a static field.
        switch (column) {
            case 1:
            case 3:
                return eventClassRef == null ? (eventClassRef = loadClass(strings[1])) : eventClassRef;
            default:
                return stringClass == null ? (stringClass = loadClass(strings[0])) : stringClass;
        }
    }

    public int getRowCount() {
        return triggers.size();
    }

    public String getColumnName(int column) {
        return columnLabels[column];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Trigger trigger = getTrigger(rowIndex);
        switch (columnIndex) {
            case 0:
                return trigger.getName();
            case 1:
                return trigger.getEventClass();
            case 2:
                return trigger.getExpression();
            case 3:
                return getContextClasses(trigger);
            default:
                // Only indexes 0 to 3 are valid, matching the four column names.
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Collects getActionClass from each of the trigger's contexts, in order.
     */
    private Class[] getContextClasses(Trigger trigger) {
        ActionContext[] contexts = trigger.getContexts();
        List classes = new ArrayList();
        for (int i = 0; i < contexts.length; i++) {
            classes.add(contexts[i].getActionClass());
            if (PropertyPanel.counter != 0) break;
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an XOR-obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 106;
        return chars;
    }

    /**
     * Each character is XORed with the key at its position modulo five.
     */
    private static String xorToString(char[] cs) {
        for (int i = 0, n = cs.length; i < n; ++i) {
            cs[i] ^= keys[i % 5];
        }
        return new String(cs).intern();
    }

    /**
     * Declared before strings and columnNames, so the keys are set when those initializers run.
     */
    private static final int[] keys = {5, 34, 68, 52, 106};

    /**
     * eventClassRef and stringClass stay null until getColumnClass first needs them.
     */
    static Class eventClassRef;
    private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};
    private static final String[] columnNames = {
        xorToString(xorChars("")), xorToString(xorChars("")),
        xorToString(xorChars("")), xorToString(xorChars(""))
    };

    static Class stringClass;
}

/*
 * Holds an ordered list of groups as a one-column table model: the column shows each group's name,
 * and the header text comes from a string resource. Every mutation (replace-all, add, set, remove
 * or a move) is followed by fireTableDataChanged, so attached tables redraw. Row indexes are
 * positions in the list. moveUp and moveDown return where the moved row ended up so the caller can
 * reselect it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList {

    private static final String[] columnKeys = {
        decodeString(encodeChars(""))
    };

    private final EventContext eventContext;
    /**
     * Raw list of Group objects in display order. Rows are cast back to Group on read.
     */
    private final List rows;

    public GroupTableModel(EventContext context) {
        Assert.notNull(context);
        eventContext = context;
        rows = new ArrayList();
    }

    public Group[] getGroups() {
        // Builds a new array, so callers changing it do not alter the model's list.
        return (Group[]) rows.toArray(new Group[rows.size()]);
    }

    public void setGroups(Group[] groups) {
        rows.clear();
        // A null array fails in Arrays.asList after the list has already been cleared. Elements
        // are not null-checked here, unlike in addGroup and setGroup.
        rows.addAll(Arrays.asList(groups));
        fireTableDataChanged();
    }

    public Group getGroup(int row) {
        return (Group) rows.get(row);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);
        rows.add(group);
        fireTableDataChanged();
    }

    public void setGroup(int row, Group group) {
        Assert.notNull(group);
        rows.set(row, group);
        fireTableDataChanged();
    }

    public void removeGroup(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        // Relies on Group's equals, so matching follows however Group defines equality.
        return rows.contains(group);
    }

    public int moveUp(int row) {
        if (row > 0) {
            int newRow = row - 1;
            // Removing and reinserting one slot earlier swaps the row with its upper neighbour.
            // With rows [A, B, C] and row 2, C moves to index 1, giving [A, C, B], and 1 is
            // returned. Row 0 returns 0 with no change and no event.
            rows.add(newRow, rows.remove(row));
            fireTableDataChanged();
            return newRow;
        } else {
            return row;
        }
    }

    public int moveDown(int row) {
        // The last row cannot move down. For [A, B, C], row 0 becomes [B, A, C] and returns 1,
        // while row 2 returns 2 with no change and no event.
        if (row < getRowCount() - 1) {
            int newRow = row + 1;
            rows.add(newRow, rows.remove(row));
            fireTableDataChanged();
            return newRow;
        } else {
            return row;
        }
    }

    public int getColumnCount() {
        // The column count follows the key array, which holds one entry.
        return columnKeys.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        Group group = (Group) rows.get(row);
        switch (column) {
            case 0:
                return group.getName();
            default:
                // Any column other than 0 throws, matching the single entry in columnKeys.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        // Resolves the header text from the key each time it is requested.
        return new StringResource(eventContext, columnKeys[column]).toString();
    }

    /**
     * A single-character input is XORed with 46 first. Others pass through unchanged.
     */
    private static char[] encodeChars(String encoded) {
        final char[] buffer = encoded.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 46;
        return buffer;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decodeString(char[] buffer)
    {
        // The keys by position modulo 5 are 32, 16, 45, 118, 46. Position 4 uses 46, and position
        // 5 wraps back to 32.
        for (int i = 0, n = buffer.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 46;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }
}

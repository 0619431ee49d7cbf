/*
 * Moves the selected row of a table one place down in its RowList model and keeps the moved row
 * selected. With the three-argument constructor and setEnabled true, the action listens to the
 * table's selection and enables itself only when a selected row is not the last one. The
 * one-argument-style constructor leaves the enabled state alone.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveDownAction extends ContextAction implements ListSelectionListener {

    private static final String nameKey;
    private static final String descriptionKey = xor(toXorChars(""));

    static {
        nameKey = xor(toXorChars(""));
    }

    private final JTable      table;
    private final RowList     list;

    public MoveDownAction(EventContext context, JTable table) {
        this(context, table, false);
    }

    public MoveDownAction(EventContext context, JTable table, boolean setEnabled) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        // The table's model must be a RowList, or the cast fails during construction.
        this.list  = (RowList)this.table.getModel();

        if (setEnabled) {
            this.table.getSelectionModel().addListSelectionListener(this);
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent e) {
        int row   = table.getSelectedRow();
        // moveDown returns the row's new index. Selecting that index keeps the same item
        // highlighted after it moves.
        int moved = list.moveDown(row);

        table.getSelectionModel().setSelectionInterval(moved, moved);
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnabled();
    }

    private void updateEnabled() {
        int selectedRow = table.getSelectedRow();
        // With 5 rows, rows 0 to 3 enable the action. Row 4 or no selection (-1) disables it.
        setEnabled(selectedRow != -1 && selectedRow < table.getRowCount() - 1);
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String in) {
        char[] chars;

        // Input of one character is XORed with 121 first, the same value xor uses at position 4.
        // Longer input passes through unchanged.
        chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 121;
        }

        return chars;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String xor(char[] chars) {
        char[] data;
        int length;
        int index;
        int position;
        int value;
        int key;

        data = chars;
        length = data.length;

        // Position is index modulo 5. Index 5 wraps back to position 0 and uses key 110.
        for (index = 0; length > index; index++) {
            position = index % 5;
            value = data[index];
            key = 121;
            switch (position) {
                case 0: { key = 110; break; }
                case 1: { key = 38; break; }
                case 2: { key = 79; break; }
                case 3: { key = 69; break; }
                default: { key = 121; break; }
            }
            data[index] = (char)(value ^ key);
        }

        return new String(data).intern();
    }

}

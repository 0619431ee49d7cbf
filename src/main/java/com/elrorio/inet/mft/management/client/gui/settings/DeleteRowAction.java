/*
 * Context action that removes the table's selected row from its string-list model once the user
 * confirms. The row is taken out before asking, and a refusal inserts the same value back at the
 * same index. The model therefore ends either without the row or exactly as before. Nothing
 * happens when no row is selected.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteRowAction extends ContextAction {

    /**
     * Table whose selection picks the row to delete and whose model must be a
     * StringListTableModel.
     */
    private final JTable table;

    public DeleteRowAction(EventContext context, JTable table) {
        super(context, strings[3], strings[2]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent actionevent) {

        int selectedItemIndex = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, so the action returns without touching
        // the model.
        if (-1 == selectedItemIndex) return;

        // the row is removed first and put back if the user does not confirm
        StringListTableModel model = (StringListTableModel) table.getModel();
        String deletedValue = model.removeRow(selectedItemIndex);

        // Reinsertion uses the saved index, so a refused delete keeps the row order unchanged.
        if (!confirmDelete(deletedValue)) model.insertRow(selectedItemIndex, deletedValue);
    }

    /**
     * Asks the user to confirm, showing the removed value; true means the delete stands.
     */
    private boolean confirmDelete(String value) {
        Confirmation confirmation = new Confirmation(context, strings[1], strings[0]);
        return confirmation.show(value);
    }

    private static final String[] strings;

    static {
        String[] strs = new String[4];
        int i = 0;

        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));

        strings = strs;
    }

    /**
     * XORs the only character with 50 when s has length one; other lengths come back unchanged.
     */
    private static char[] xorChars(String s) {
        
        char[] buffer = s.toCharArray();

        if (buffer.length == 1) {
            buffer[0] ^= 50;
        }

        return buffer;
    }

    /**
     * XORs each character with 21, 64, 14, 98 or 50 according to its position modulo 5, writes it
     * back into the array and returns the interned string.
     */
    private static String xorDecode(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 21;
                    break;
                case 1:
                    ch ^= 64;
                    break;
                case 2:
                    ch ^= 14;
                    break;
                case 3:
                    ch ^= 98;
                    break;
                default:
                    ch ^= 50;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }
}

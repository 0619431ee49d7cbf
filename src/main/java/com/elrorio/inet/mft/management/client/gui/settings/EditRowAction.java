/*
 * Context action that lets the user change the selected value of a table's string-list model
 * through an entry dialog. The selected row is removed first and edited in a panel preset with its
 * text. It is then reinserted at the same index, either as the new value or, on cancel, as the
 * original. While the entered value clashes with another row and the shared retry flag read at the
 * start is zero, a notification names the value and the dialog reopens.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

    /**
     * Table whose selection picks the row to edit and whose model must be a StringListTableModel.
     */
    private final JTable table;

    public EditRowAction(EventContext context, JTable table) {
        super(context, strings[1], strings[0]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent actionevent) {
        
        // Read once from RunTaskAction; the loop below repeats only if this was zero.
        int i = RunTaskAction.retryEnabled;
        int selectedItemIndex = table.getSelectedRow();
        // With no selection the action returns before the model is touched.
        if (-1 == selectedItemIndex) return;

        // the row is taken out while editing so the duplicate check ignores it
        StringListTableModel model = (StringListTableModel) table.getModel();
        String originalValue = model.removeRow(selectedItemIndex);

        // The panel is preset with the original text so the user edits it rather than retyping it.
        EntryPanel panel = new EntryPanel(context, originalValue);

        StandardDialog dialog = new StandardDialog(
                null,
                new StringResource(context, strings[4]).toString(),
                panel,
                context
        );
        dialog.setPacked(false);
        dialog.setSize(500, 230);

        String newValue;
        do {
            // Cancel puts the removed original back at its old index, so an aborted edit leaves
            // the model as before.
            if (showDialog(dialog)) {
                model.insertRow(selectedItemIndex, originalValue);
                return;
            }

            newValue = panel.getValue();
            
            // Because the edited row is out of the model, keeping the original value passes this
            // check. For example, in a list holding "abc" and "def", keeping "abc" passes, while
            // typing "def" loops.
            if (!model.containsRow(newValue)) {
                break;
            }

            Notification notification = new Notification(context, strings[2], strings[3], 0);
            notification.show(newValue);

        } while (i == 0);

        // The accepted value goes back at the index the original came from, keeping the row order.
        model.insertRow(selectedItemIndex, newValue);
    }

    /**
     * Shows the dialog, disposes it and returns true when the user cancelled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static final String strings[];

    static {
        
        String[] tmp = new String[5];
        int i = 0;

        tmp[i++] = xorDecode(xorChars(""));
        tmp[i++] = xorDecode(xorChars(""));
        tmp[i++] = xorDecode(xorChars(""));
        tmp[i++] = xorDecode(xorChars(""));
        tmp[i++] = xorDecode(xorChars(""));

        strings = tmp;
    }

    /**
     * XORs a lone character with 51; strings of any other length are returned as their plain
     * characters.
     */
    private static char[] xorChars(String s) {

        char[] buffer = s.toCharArray();

        if (buffer.length == 1) {
            buffer[0] ^= 51;
        }

        return buffer;
    }

    /**
     * Applies the position keys 83, 95, 54, 115 and 51, repeating every five characters, and
     * returns the interned string.
     */
    private static String xorDecode(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 83;
                    break;
                case 1:
                    ch ^= 95;
                    break;
                case 2:
                    ch ^= 54;
                    break;
                case 3:
                    ch ^= 115;
                    break;
                default:
                    ch ^= 51;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }
}

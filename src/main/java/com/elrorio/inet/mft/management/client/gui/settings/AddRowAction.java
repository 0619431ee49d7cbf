/*
 * Context action that asks the user for a new string and appends it to the string-list model
 * behind a given table. Each run builds a fresh entry panel inside a fixed-size dialog. While the
 * entered value already exists in the model and the shared retry flag read at the start is zero, a
 * notification names the duplicate and the dialog reopens. Cancelling the dialog leaves the model
 * unchanged.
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

final class AddRowAction extends ContextAction {

    /**
     * Table whose model is cast to StringListTableModel on every action; set once and checked
     * non-null by the constructor.
     */
    private final JTable table;

    public AddRowAction(EventContext context, JTable table) {
        super(context, strings[3], strings[4]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent actionevent) {

        // Shared flag from RunTaskAction, read once per action; the loop below repeats only when
        // it was zero at this moment.
        int i = RunTaskAction.retryEnabled;
        EntryPanel panel = new EntryPanel(context);

        StandardDialog dialog = new StandardDialog(
                null,
                new StringResource(context, strings[1]).toString(),
                panel,
                context
        );
        dialog.setPacked(false);
        // Packing is turned off before the fixed 500 by 230 size is applied to the dialog.
        dialog.setSize(500, 230);

        String value;
        StringListTableModel model;
        do {
            // A cancelled dialog ends the action with nothing added.
            if (showDialog(dialog)) return;

            value = panel.getValue();

            // The model is fetched again on every pass, after the dialog has closed, so the
            // duplicate check sees its current rows.
            model = (StringListTableModel) table.getModel();

            // A value not yet in the model leaves the loop and is appended after it.
            if (!model.containsRow(value)) {
                break;
            }

            // Duplicate case: the user is told which value clashes, and when the flag is zero the
            // same dialog opens again with the panel still holding the entered text.
            Notification notification = new Notification(context, strings[2], strings[0], 0);
            notification.show(value);
        } while (i == 0);

        model.addRow(value);
    }

    /**
     * Shows the dialog, disposes it, then reports whether the user cancelled, which callers treat
     * as the signal to stop without changes.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Texts for the action name, the dialog title and the duplicate notification, built once when
     * the class loads.
     */
    private static final String strings[];

    static {

        String[] strs = new String[5];
        int i = 0;

        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));

        strings = strs;
    }

    /**
     * Returns the characters of s, XORing the single character with 24 when the string has length
     * one; other lengths pass through unchanged.
     */
    private static char[] xorChars(String s) {

        char[] cs = s.toCharArray();

        if (1 == cs.length) {
            cs[0] ^= 24;
        }

        return cs;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5 (9, 42, 60, 41, 24
     * for positions 0 to 4, then repeating) and returns the interned result.
     */
    private static String xorDecode(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 9;
                    break;
                case 1:
                    ch ^= 42;
                    break;
                case 2:
                    ch ^= 60;
                    break;
                case 3:
                    ch ^= 41;
                    break;
                default:
                    ch ^= 24;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }
}

/*
 * Duplicates the trigger in the selected table row. actionPerformed reads that row and copies the
 * trigger through Trigger's copy constructor. It then prefixes the copy's name with copyPrefix and
 * appends the copy to the same TriggerTableModel. The action labels and the prefix are built once
 * at class load by passing a literal through xorChars and then xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class CopyTriggerAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription;
    private final JTable table;
    private static final String copyPrefix = xorDecode(xorChars(""));

    static {
        actionName = xorDecode(xorChars(""));
        actionDescription = xorDecode(xorChars(""));
    }

    public CopyTriggerAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent evt) {
        // -1 means no row is selected, and in that case the action does nothing. Otherwise the
        // selected index is handed to the model as is.
        int index = this.table.getSelectedRow();
        if (index != -1) {
            // The table's model must be a TriggerTableModel, because any other model makes this
            // cast throw ClassCastException.
            TriggerTableModel model = (TriggerTableModel) this.table.getModel();
            Trigger trigger = model.getTrigger(index);
            Trigger triggercopy = new Trigger(trigger);
            // Only the copy is renamed, so the original trigger in the model keeps its name.
            triggercopy.setName(copyPrefix + triggercopy.getName());
            model.addTrigger(triggercopy);
        }
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing that character with
     * 103. Text of any other length passes through as is before xorDecode runs.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 103;
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] bytes) {
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5,
        // 10 and so on share a key. The resulting string is interned.
        int n = bytes.length;

        for (int i = 0; i < n; ++i) {
            int j = i % 5;
            char c = ' ';
            switch (j) {
                case 0:
                    c = '4';
                    break;
                case 1:
                    c = '@';
                    break;
                case 2:
                    c = 'H';
                    break;
                case 3:
                    c = 'T';
                    break;
                default:
                    c = 'g';
            }

            bytes[i] ^= c;
        }

        return (new String(bytes)).intern();
    }
}

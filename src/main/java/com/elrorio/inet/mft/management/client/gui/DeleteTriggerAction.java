/*
 * Deletes the trigger in the selected row of a triggers table, but only after the user confirms.
 * It reads the selected row and treats the table's model as a TriggerTableModel. It shows a
 * Confirmation naming that trigger and removes the row only on a true answer. The title, message,
 * name and description texts are static strings built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * An implementation of the Action interface for triggers table.
  */
final class DeleteTriggerAction extends ContextAction
{
    public DeleteTriggerAction(EventContext context, JTable table)
    {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        triggerTable = table;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int row = triggerTable.getSelectedRow();
        // -1 means no row is selected, so nothing is asked or removed.
        if (row == -1)
        {
            return;
        }

        // The view row is used directly as the model index, with no sorter mapping, so the table's
        // model must itself be a TriggerTableModel or this cast throws.
        TriggerTableModel tableModel = (TriggerTableModel)triggerTable.getModel();
        // If the user declines, the model is left unchanged.
        if (confirmDelete(tableModel.getTrigger(row)))
        {
            tableModel.removeTrigger(row);
        }
    }

    private boolean confirmDelete(Trigger trigger)
    {
        String message = confirmMessage;
        // The trigger's name, not the trigger object, is passed to show.
        return new Confirmation(context, confirmTitle, message).
                show(trigger.getName());
    }

    private final JTable triggerTable;
    /**
     * Static initializers and the static block run in textual order; all four strings are set
     * before the class can be used.
     */
    private static final String confirmMessage = xorDecode(xorChars(""));
    private static final String actionName;
    private static final String actionDescription;
    private static final String confirmTitle;

    static {
        actionName = xorDecode(xorChars(""));
        confirmTitle = xorDecode(xorChars(""));
        actionDescription = xorDecode(xorChars(""));
    }

    /**
     * Returns the characters of s; exactly one character gets an extra XOR here before xorDecode.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 85;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5 and returns
     * the interned String.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 20;
                    break;
                }
                case 1: {
                    key = 37;
                    break;
                }
                case 2: {
                    key = 92;
                    break;
                }
                case 3: {
                    key = 45;
                    break;
                }
                default: {
                    key = 85;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}

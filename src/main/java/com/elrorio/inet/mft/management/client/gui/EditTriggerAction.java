/*
 * Edits the trigger in the selected table row. The action copies the model's triggers into a list,
 * removes the selected one, and opens a wizard on it. Unless the wizard is cancelled, the rebuilt
 * trigger goes back at the same index and the model receives a whole new array. A cancel leaves
 * the model untouched, because only the copy was changed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditTriggerAction extends ContextAction {

    private final JTable table;

    /**
     * Name and description for ContextAction, built once at class load by the XOR helpers below.
     */
    private static final String name = xorDecode(xorChars(""));

    private static final String description = xorDecode(xorChars(""));

    public EditTriggerAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int index = table.getSelectedRow();
        // A value of -1 means no row is selected, so there is nothing to edit.
        if (index == -1) {
            return;
        }
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and remove would throw.
        List<Trigger> triggers = new ArrayList<Trigger>(Arrays.asList(model.getTriggers()));
        Trigger trigger = triggers.remove(index);
        TriggerWizard wizard = new TriggerWizard(context, trigger);
        // showEditDialog returns true on cancel, so the early return skips the write-back.
        if (showEditDialog(wizard)) {
            return;
        }
        // For example, with triggers [A,B,C] and row 1 selected, removing gives [A,C] and
        // inserting the rebuilt B' gives [A,B',C].
        triggers.add(index, wizard.buildTrigger());
        model.setTriggers(triggers.toArray(new Trigger[triggers.size()]));
    }

    /**
     * The dialog is disposed before its cancel flag is read, and the method returns that flag.
     */
    private boolean showEditDialog(final TriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private static char[] xorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 37;
        }
        return stringChars;
    }

    /**
     * Each char is XORed in place with the key for its index modulo 5; index 4 uses the default
     * key, 37.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 82;
                    break;
                case 1:
                    chars[index] ^= 113;
                    break;
                case 2:
                    chars[index] ^= 51;
                    break;
                case 3:
                    chars[index] ^= 24;
                    break;
                default:
                    chars[index] ^= 37;
                    break;
            }
        }
        return new String(chars).intern();
    }
}

/*
 * Edits the IP access rule in the selected table row through an IPAccessRuleDialog2 and writes the
 * result back to the table's AccessRuleTableModel. Nothing changes when no row is selected or the
 * dialog is canceled. An edited rule that equals the original, or that the model does not already
 * contain, is stored. Otherwise a notification shows the edited rule's address mask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class IpRuleEditAction extends ContextAction {

    private final static String actionName = xorDecode(xorChars(""));
    private final static String actionDescription = xorDecode(xorChars(""));
    private final static String duplicateTitle = xorDecode(xorChars(""));
    private final static String duplicateMessage = xorDecode(xorChars(""));

    private JTable table;

    public IpRuleEditAction(EventContext context, JTable ruleTable) {
        super(context, actionName, actionDescription);
        Assert.notNull(ruleTable);
        this.table = ruleTable;
    }

    public void actionPerformed(ActionEvent e) {
        int index = IPAccessPanel.initCount;
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected.
        if (row == -1) return;

        // The cast requires the table to use an AccessRuleTableModel; any other model type throws
        // ClassCastException here.
        AccessRuleTableModel model = (AccessRuleTableModel)table.getModel();
        IPAccessRule rule = model.getRule(row);

        // One dialog object is created before the loop and reused for each pass.
        IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context, rule);
        IPAccessRule editedRule;
        do {
            if (runDialog(dialog)) return;

            editedRule = dialog.getRule();
            // The unchanged rule is accepted even though the model contains it, since it is this
            // row's own rule; any other rule already present counts as a duplicate.
            if ((rule.equals(editedRule)) || (!model.containsRule(editedRule))) 
                break;

            new Notification(context,
                    duplicateTitle,
                    duplicateMessage,
                    0).show(editedRule.getAddressMask());
        } while (index == 0);
        // The rule is replaced at the row index read when the action fired.
        model.setRule(row, editedRule);
    }

    /**
     * Returns true when the user canceled; the dialog is disposed before its canceled flag is
     * read.
     */
    private boolean runDialog(IPAccessRuleDialog2 dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input has its character XORed with 110; other lengths pass through as a
     * plain char array.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 110);
        return chars;
    }

    /**
     * Each char is XORed in place with a key from a five-entry cycle chosen by index modulo 5; the
     * String is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 91; break;
                case 1: key = 7; break;
                case 2: key = 93; break;
                case 3: key = 106; break;
                default: key = 110; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}

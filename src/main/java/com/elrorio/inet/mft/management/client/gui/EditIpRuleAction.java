/*
 * Edits the IP access rule in the selected table row through an IpAccessRuleDialog. If the edited
 * rule equals another rule already in the IpAccessRuleTableModel, a notification is shown and the
 * same dialog is reopened. The accepted rule is then written back to that row.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {

    private static final String name = xorDecode(xorChars(""));
    private static final String description = xorDecode(xorChars(""));
    private static final String messageTitle = xorDecode(xorChars(""));
    private static final String messageText = xorDecode(xorChars(""));

    private JTable table;

    public EditIpRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        int i = ExecutionFlags.num;
        int row = table.getSelectedRow();
        // -1 means no row is selected.
        if (row == -1) return;

        // The table's model must be an IpAccessRuleTableModel, and the selected row index is
        // passed to it unchanged.
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        IPAccessRule oldRule = model.getRule(row);
        IpAccessRuleDialog dialog = new IpAccessRuleDialog(context, oldRule);
        IPAccessRule newRule;
        // Reopen the dialog while the edited rule duplicates another one
        do {
            if (confirmEdit(dialog)) return;
            newRule = dialog.getRule();
            // An unchanged rule is accepted even though the model contains it. A changed rule is
            // accepted only when no equal rule exists in the model; otherwise the notification
            // shows the new rule's address mask and the loop shows the dialog again.
            if (oldRule.equals(newRule)) break;
            if (!model.containsRule(newRule)) break;
            new Notification(context, messageTitle, messageText, 0).show(newRule.getAddressMask());
        } while (i == 0);
        model.setRule(row, newRule);
    }

    /**
     * Shows the dialog, disposes it, and then returns isCanceled. A true result makes
     * actionPerformed return without touching the model.
     */
    private boolean confirmEdit(IpAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x42; return chars;
	}

	/**
	 * XORs each char in place with one of five fixed keys, chosen by the index modulo 5, and then
	 * interns the result.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 0x5d : i % 5 == 1 ? 0x19 : i % 5 == 2 ? 0x31 : i % 5 == 3 ? 0x43 : 0x42);
		return new String(chars).intern();
	}

}

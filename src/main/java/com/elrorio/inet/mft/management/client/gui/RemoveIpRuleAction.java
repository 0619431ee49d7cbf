/*
 * Action that deletes the IP access rule in the selected table row, after the user confirms with
 * the rule's address mask shown. It copies the model's rule array into a list and removes the
 * selected entry. Only on confirmation does it write the shorter array back through setRules, so a
 * cancel leaves the model untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveIpRuleAction extends ContextAction {
    private JTable table;

    public RemoveIpRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent ev) {
        int selectedRow = table.getSelectedRow();
        // With no selection there is nothing to remove, and -1 would be an invalid index for the
        // list below.
        if (selectedRow == -1)
            return;

        AccessRuleTableModel model = (AccessRuleTableModel) table.getModel();
        // A mutable copy is needed because a list from Arrays.asList cannot shrink.
        List rules = new ArrayList(Arrays.asList(model.getRules()));
        // The selected view row is used directly as the index into the model's rule array.
        if (confirmRemoval((IPAccessRule) rules.remove(selectedRow)))
            model.setRules((IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]));
    }

    private boolean confirmRemoval(IPAccessRule rule) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        // This returns the user's answer, with the address mask passed to the confirmation as its
        // argument.
        return confirmation.show(rule.getAddressMask());
    }

    // Decodes the obfuscated string constants of this class
    private static char[] xorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x13;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) (i % 5 == 4 ? 19 : (i % 5 == 3 ? 84 : (i % 5 == 2 ? 114 : (i % 5 == 1 ? 1 : 120))));
        }
        return new String(chars).intern();
    }

    private static final String name = xorDecode(xorChars(""));
    private static final String confirmTitle = xorDecode(xorChars(""));
    private static final String confirmMessage = xorDecode(xorChars(""));
    private static final String description = xorDecode(xorChars(""));
}

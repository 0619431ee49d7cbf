/*
 * Removes the selected IP access rule. The model's rules are copied into a list, the selected one
 * is taken out, and the user confirms with its address mask shown. On consent the shortened array
 * is written back to the IpAccessRuleTableModel. Nothing changes when no row is selected or the
 * user declines.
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

final class DeleteIpRuleAction extends ContextAction {

    private static final String actionName = xorDecode(toChars(""));

    private static final String actionDescription = xorDecode(toChars(""));

    private static final String confirmTitle = xorDecode(toChars(""));

    private static final String confirmMessage = xorDecode(toChars(""));

    private JTable table;

    public DeleteIpRuleAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The table's model must be an IpAccessRuleTableModel. The selected row is used as the
        // index into its rules without conversion.
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
        // remove.
        List<IPAccessRule> list = new ArrayList<IPAccessRule>(Arrays.asList(model.getRules()));
        // Removing from the copy yields the rule to show in the dialog. If the user declines, the
        // copy is dropped and the model keeps every rule. With rules [a, b, c] and row 1, b is
        // removed and the model gets [a, c] on consent.
        IPAccessRule rule = list.remove(selectedRow);

        if (!confirmRemove(rule)) {
            return;
        }
        model.setRules(list.toArray(new IPAccessRule[list.size()]));
    }

    private boolean confirmRemove(IPAccessRule rule) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
    }

    // First decoding step for obfuscated string constants.
    private static char[] toChars(String value) {
        char[] c = value.toCharArray();
        // A one-character value is XORed here and then again with the index-0 key in xorDecode.
        if (c.length == 1) c[0] = (char) (c[0] ^ 0x1e);
        return c;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, l = data.length; i < l; i++) {
            // Keys repeat with the index mod 5; the result is interned.
            data[i] = (char) (data[i] ^
                    (i % 5 == 0 ? 0x63 :
                            (i % 5 == 1 ? 0x56 :
                                    (i % 5 == 2 ? 0x66 : (i % 5 == 3 ? 0x55 : 0x1e)))));
        }
        return new String(data).intern();
    }

}

/*
 * Adds an IP access rule to a table whose model must be an IpAccessRuleTableModel. When run, the
 * action shows an IpAccessRuleDialog and returns at once if the dialog was canceled. Otherwise it
 * checks the new rule against the model, showing a notification with the rule's address mask when
 * the model already holds an equal rule. Action and notification texts come from a static table
 * built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction extends ContextAction {

    private final JTable table;

    /**
     * The table must be non-null, as Assert.notNull checks; its model is cast only when the action
     * runs.
     */
    public AddIpRuleAction(EventContext context, JTable table) {
        super(context, strings[3], strings[2]);

        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int flag = ExecutionFlags.num;
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();

        IpAccessRuleDialog dialog = new IpAccessRuleDialog(context);
        IPAccessRule rule;
        do {
            if (showRuleDialog(dialog)) {
                return;
            }
            rule = dialog.getRule();
            if (!model.containsRule(rule)) {
                break;
            }
            Notification notification = new Notification(context, strings[0], strings[1], 0);
            notification.show(rule.getAddressMask());
        }
        while (flag == 0);
        model.addRule(rule);
    }

    /**
     * Blocks on the dialog, disposes it, and returns its cancel state, which is read after
     * dispose.
     */
    private boolean showRuleDialog(IpAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private final static String strings[] = {
        xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars(""))
    };

    private final static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (55 ^ chars[0]);
        }
        return chars;
    }

    /**
     * Fills a new array and leaves its input unchanged; character i is XORed with one of five keys
     * chosen by i mod 5.
     */
    private final static String xorDecode(char[] chars) {
        char[] decodedXorChars = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    decodedXorChars[i] = (char) (chars[i] ^ 19);
                    break;
                case 1:
                    decodedXorChars[i] = (char) (chars[i] ^ 113);
                    break;
                case 2:
                    decodedXorChars[i] = (char) (chars[i] ^ 33);
                    break;
                case 3:
                    decodedXorChars[i] = (char) (chars[i] ^ 87);
                    break;
                default:
                    decodedXorChars[i] = (char) (chars[i] ^ 55);
                    break;
            }
        }
        return new String(decodedXorChars).intern();
    }
}

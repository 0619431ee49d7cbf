/*
 * Context action that runs a TriggerWizard2 to create a trigger and adds it to the
 * TriggerTableModel behind a JTable. When the model already holds the created trigger, it shows a
 * notification naming it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class TriggerAction extends ContextAction {
    private final JTable table;
    private final static String[] strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public TriggerAction(EventContext context, JTable table) {
        super(context, strings[1], strings[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int n = PropertyPanel.counter;
        // The table's model must be a TriggerTableModel, or this cast throws ClassCastException
        // before any dialog opens.
        TriggerTableModel model = (TriggerTableModel)table.getModel();
        TriggerWizard2 dialog = new TriggerWizard2(context);
        Trigger trigger;
        do {
            // Cancelling ends the action without touching the model. A trigger the model does not
            // contain breaks out of the loop and is added. After a duplicate, the notification
            // names it, and whether the wizard reopens depends on n.
            if (showDialog(dialog)) return;
            trigger = dialog.createTrigger();
            if (!model.containsTrigger(trigger)) break;
            new Notification(context, strings[3], strings[2], 0).show(trigger.getName());
        } while (n == 0);
        model.addTrigger(trigger);
    }

    private boolean showDialog(TriggerWizard2 dialog) {
        // The same wizard is reused across rounds; it is disposed after each showing, and its
        // cancel flag is read afterwards.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x51;
        return chars;
    }

    private static String xorDecode(char chars[]) {
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ "{{\026\010Q"
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }
}

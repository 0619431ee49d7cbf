/*
 * Edits the service descriptor in the selected table row through a ServiceDialog. While the edited
 * descriptor duplicates a different one already in the model, a notification is shown and the same
 * dialog object is shown again. The loop ends on cancel, with no change made. It also ends when
 * the descriptor is unchanged or not yet in the model. Finally, it ends after the first
 * notification if ClientSettings.eventCount was non-zero when the action started. Every exit
 * except cancel replaces the row, including that last one, whose descriptor may be a duplicate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceAction extends ContextAction {

    //
    // Fields
    //

    private static final String nameKey = xorDecode(xorChars(""));
    private static final String descriptionKey = xorDecode(xorChars(""));
    private static final String messageKey = xorDecode(xorChars(""));
    private static final String titleKey = xorDecode(xorChars(""));

    private final JTable table;
    
    //
    // Init
    //
    
    public EditServiceAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    //
    // Action interface
    //
    
    public void actionPerformed(ActionEvent e) {
        // The counter is read once, at the start; its value decides whether a duplicate ends the
        // loop after one warning.
        int eventCount = ClientSettings.eventCount;

        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The row index is passed to the model without conversion, and the model must be a
        // ServiceTableModel or the cast fails.
        ServiceTableModel model = (ServiceTableModel)table.getModel();
        ServiceDescriptor descriptor1 = model.getDescriptor(selectedRow);
        ServiceDialog dialog = new ServiceDialog(context, descriptor1);

        ServiceDescriptor descriptor2;
        while(true) {

            if (runDialog(dialog)) {
                return;
            }

            descriptor2 = dialog.getDescriptor();

            // The equals test lets an unchanged descriptor through even though the model contains
            // it. For example, editing "A" and keeping "A" breaks out of the loop, while changing
            // "A" to an existing "B" warns and asks again.
            if (descriptor1.equals(descriptor2) || !model.containsDescriptor(descriptor2)) {
                break;
            }

            showNotification(descriptor2);

            // When the count is zero, the loop goes back to runDialog with the same dialog
            // instance.
            if (eventCount != 0) {
                break;
            }

        }

        // This line is reached only through a break, so descriptor2 is always assigned here.
        model.replaceDescriptor(selectedRow, descriptor2);
    }

    //
    // Operations
    //

    private boolean runDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    //
    // Private operations
    //
    
    private void showNotification(ServiceDescriptor descriptor) {
        Notification notification = new Notification(context, titleKey, messageKey);
        notification.show(descriptor);
    }

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five values chosen by its index modulo 5.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 67 : (i % 5 == 1) ? 45 : (i % 5 == 2) ? 48 : (i % 5 == 3) ? 68 : 46));
        }

        return new String(cs).intern();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        // A one-char input is pre-XORed with the index-4 value of the decode cycle.
        if (cs.length == 1) {
            cs[0] ^= 0x2e;
        }

        return cs;
    }

}

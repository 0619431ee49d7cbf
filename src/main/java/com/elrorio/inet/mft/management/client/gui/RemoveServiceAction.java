/*
 * Collects a service descriptor from a ServiceDialog, submits it with a ServiceDescriptorRequest,
 * and on success appends it to the table's ServiceTableModel. A PermissionException produces a
 * notification whose text describe picks from the descriptor's type. Depending on a static
 * counter, the action then either stops or reopens the dialog for another attempt.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction
        extends ContextAction {

    private static final String title = xorDecode(xorChars(""));
    private static final String hostMessage = xorDecode(xorChars(""));
    private static final String httpMessage = xorDecode(xorChars(""));
    private static final String webDavMessage = xorDecode(xorChars(""));
    private static final String defaultMessage = xorDecode(xorChars(""));
    private static final String[] labels = new String[]{
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    private final JTable table;

    public RemoveServiceAction(EventContext eventContext, JTable table) {
        super(eventContext, labels[1], labels[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // The table's model must be a ServiceTableModel; otherwise the cast throws
        // ClassCastException before any dialog appears.
        ServiceTableModel model = (ServiceTableModel)table.getModel();
        ServiceDialog serviceDialog = new ServiceDialog(context);

        // Ends on cancel, on a successful submit, or after a permission failure when
        // ClientSettings.eventCount is nonzero. With a zero count, the user is asked again.
        while (true) {
            if (showDialog(serviceDialog)) break;
            ServiceDescriptor descriptor = serviceDialog.getDescriptor();
            try {
                new ServiceDescriptorRequest(context, descriptor, table).dispatch();
                // Reached only when dispatch throws nothing, so a refused descriptor is never
                // added to the model.
                model.addDescriptor(descriptor);
                break;
            } catch (PermissionException ex) {
                Notification notification = new Notification(context, title, describe(descriptor));
                notification.show();
                // A nonzero count ends the action after the notice; zero reopens the dialog.
                if (ClientSettings.eventCount != 0) break;
            }
        }
    }

    private boolean showDialog(ServiceDialog exportDialog) {
        exportDialog.setVisible(true);
        exportDialog.dispose();
        // The dialog is disposed first and its cancel state is read afterwards.
        return exportDialog.isCanceled();
    }

    /**
     * The instanceof checks run in order and the first match wins; any descriptor not matched
     * falls through to defaultMessage.
     */
    private String describe(ServiceDescriptor descriptor) {
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor d = (FtpServiceDescriptor)descriptor;
            // Host and port are concatenated into one argument for the hostMessage format; the
            // SFTP branch builds the same text.
            String desc = d.getHost() + "" + d.getPort();
            return new StringResource(context, hostMessage, new Object[]{desc}).toString();
        }

        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor d = (SftpServiceDescriptor)descriptor;
            String desc = d.getHost() + "" + d.getPort();
            return new StringResource(context, hostMessage, new Object[]{desc}).toString();
        }

        if (descriptor instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        }

        if (descriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        }

        return new StringResource(context, defaultMessage).toString();
    }

    /**
     * Only a one-character input is pre-XORed with 'i', so that char is XORed twice in total.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 'i');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (75, 44, 52, 21, 'i'), then
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 75 :
                    (i % 5 == 1 ? 44 :
                            (i % 5 == 2 ? 52 :
                                    (i % 5 == 3 ? 21 :
                                            (char) 'i')))));
        }
        return new String(chars).intern();
    }

}

/*
 * Removes the selected service row from a ServiceTableModel after the user confirms. The
 * confirmation text depends on the descriptor type, and each variant is resolved through
 * StringResource against the action's context. FTP and SFTP services get one message filled with
 * their host and port. HTTP and WebDAV services each get their own fixed message. Any other
 * descriptor gets a default message.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ServiceDeleteAction extends ContextAction {

    /**
     * All of these are built once at class load; the message fields used below serve as keys that
     * StringResource resolves when a confirmation is built.
     */
    private final static String actionName = xorDecode(xorChars(""));
    private final static String actionDescription = xorDecode(xorChars(""));
    private final static String confirmTitle = xorDecode(xorChars(""));
    private final static String cancelLabel = xorDecode(xorChars(""));
    private final static String defaultMessage = xorDecode(xorChars(""));
    private final static String hostPortMessage = xorDecode(xorChars(""));
    private final static String httpMessage = xorDecode(xorChars(""));
    private final static String webDavMessage = xorDecode(xorChars(""));
    private final static String extraMessage = xorDecode(xorChars(""));

    /**
     * The table whose selection and model this action works on; it must not be null.
     */
    private JTable table;

    public ServiceDeleteAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and then the action does nothing.
        if (row == -1) return;

        // The cast requires a ServiceTableModel; any other model type throws ClassCastException.
        ServiceTableModel model = (ServiceTableModel)table.getModel();
        // The descriptor is read before asking, so the prompt describes the row that was selected
        // when the action fired.
        ServiceDescriptor descriptor = model.getDescriptor(row); 
        if (confirmDelete(descriptor)) {
            // The row is removed only on a positive answer; declining leaves the model untouched.
            model.removeRow(row);
        }
    }

    /**
     * The dialog title is fixed, and only the message depends on the descriptor.
     */
    private boolean confirmDelete(ServiceDescriptor descriptor) {
        Confirmation confirmation = new Confirmation(context, 
                confirmTitle, 
                describeService(descriptor));
        // The boolean answer from show decides whether actionPerformed removes the row.
        return confirmation.show();
    }

    private String describeService(ServiceDescriptor descriptor) {
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor)descriptor;
            // The joined host and port text becomes the single argument filled into the message.
            String hostPort = ftpDescriptor.getHost() +""+
                    ftpDescriptor.getPort();
            Object[] args = { hostPort };
            StringResource resource = new StringResource(context, 
                    hostPortMessage, 
                    args);
            return resource.toString();
        }
        // SFTP uses the same message key and argument form as FTP.
        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor)descriptor;
            String hostPort = sftpDescriptor.getHost() +""+
                    sftpDescriptor.getPort();
            Object[] args = { hostPort };
            StringResource resource = new StringResource(context, 
                    hostPortMessage, 
                    args);
            return resource.toString();
        }
        // The instanceof checks run in order, so a descriptor that matched an earlier type never
        // reaches this one.
        if (descriptor instanceof HttpServiceDescriptor) {
            StringResource resource = new StringResource(context, httpMessage);
            return resource.toString();
        }
        // WebDAV, like HTTP, gets a message with no arguments.
        if (descriptor instanceof WebDavServiceDescriptor) {
            StringResource resource = new StringResource(context, webDavMessage);
            return resource.toString();
        }
        // Fallback for any descriptor type not matched above.
        StringResource resource = new StringResource(context, defaultMessage);
        return resource.toString();
    }

    /**
     * Only a single-character input is altered, by XORing its character with 113.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 113);
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 from five fixed values, then
     * interns the String.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 71; break;
                case 1: key = 7; break;
                case 2: key = 13; break;
                case 3: key = 36; break;
                default: key = 113; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}

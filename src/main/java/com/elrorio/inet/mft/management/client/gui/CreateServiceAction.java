/*
 * Context action that starts the service described in a ServiceEditor. It first checks the
 * editor's input, then asks for credentials in a dialog, then runs ServiceStartAction with them.
 * On success it shows an information notification. Any throwable from starting is passed on as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class CreateServiceAction extends ContextAction {

    private final ServiceEditor servicePanel;

    public CreateServiceAction(EventContext context, ServiceEditor servicePanel) {
        super(context, nameKey, descriptionKey);

        Assert.notNull(servicePanel);

        this.servicePanel = servicePanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Invalid editor input ends the action quietly, before any dialog is shown.
        if (!servicePanel.isCorrect()) {
            return;
        }

        // The descriptor is taken once, before credentials are requested.
        ServiceDescriptor service = servicePanel.getService();
        CredentialsDialog credentialsDialog = new CredentialsDialog(context);

        // A cancelled dialog stops here without starting the service.
        if (runDialog(credentialsDialog))
            return;

        String username = credentialsDialog.getUsername();
        String password = credentialsDialog.getPassword();

        try {
            new ServiceStartAction(context, service, username, password).execute13();

            new Notification(context, successMessage, successTitle, JOptionPane.INFORMATION_MESSAGE).show();
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it as soon as setVisible returns, and reports whether it was
     * cancelled. The caller reads the username and password from the disposed dialog afterwards.
     */
    private boolean runDialog(CredentialsDialog credentialsDialog) {
        credentialsDialog.setVisible(true);
        credentialsDialog.dispose();
        return credentialsDialog.isCanceled();
    }

    /**
     * These resource keys and message texts are decoded once, in the static initializer.
     */
    private final static String nameKey;
    private final static String successMessage;
    private final static String successTitle;
    private final static String descriptionKey;

    static {
        nameKey = decode(toChars(""));
        descriptionKey = decode(toChars(""));
        successMessage = decode(toChars(""));
        successTitle = decode(toChars(""));
    }

    private static char[] toChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1)
            c[0] ^= 83;
        return c;
    }

    // Decodes an encoded string constant with a repeating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 92 : i % 5 == 1 ? 2 : i % 5 == 2 ? 5 : i % 5 == 3 ? 32 : 83));
        }
        return new String(chars).intern();
    }
}

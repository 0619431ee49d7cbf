/*
 * Creates a new key pair and certificate and adds them to the KeyStorePanel under an alias entered
 * in a KeyStoreImportWizard. The wizard supplies the key type, key size and a certificate
 * generator to a KeyPairGenerationTask. On success a new CertificatePanel is added and the action
 * ends. Generation errors are shown and the wizard reopens, until the user cancels. After a
 * duplicate-alias notice, the wizard reopens when KeyStorePanel.skipRetry is false; when it is
 * true, generation goes ahead anyway.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class GenerateCertificateAction extends ContextAction {

    private static final String errorTitle = xorDecode(xorChars(""));
    private static final String errorMessage = xorDecode(xorChars(""));
    private static final String noticeTitle = xorDecode(xorChars(""));
    private static final String noticeHeading = xorDecode(xorChars(""));
    private static final String actionName = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));

    private final KeyStorePanel selection;

    public GenerateCertificateAction(EventContext ctx, KeyStorePanel selection) {
        super(ctx, actionName, actionDescription);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        
        // Captured once per invocation. It controls only what happens after the duplicate-alias
        // notice.
        boolean skr = KeyStorePanel.skipRetry;        
        KeyStoreImportWizard wizard = new KeyStoreImportWizard(context);

        // Loops until the wizard is canceled or a pair has been added. After an error, control
        // falls through to the next display of the wizard.
        while (!showDialog(wizard)) {
            if (selection.hasAlias(wizard.getAlias())) {
                showNotice(wizard.getAlias());
                if(!skr)
                {
                    continue;
                }
            }
            try {
                // runTask() returns the task itself, so the key pair and certificate are read from
                // it afterwards. Any Throwable it raises, including an Error, is caught below.
                KeyPairGenerationTask task = new KeyPairGenerationTask(context, wizard.getKeyType(), wizard.getKeySize(), wizard.createGenerator()).runTask();
                KeyPair keyPair = task.getKeyPair();
                Certificate certificate = task.getCertificate();
                // The record's certificate chain holds exactly the one generated certificate.
                selection.addPanel(new CertificatePanel(context, wizard.getAlias(), new KeyPairRecord(keyPair, new Certificate[]{ certificate })));
                return;
            } catch (Throwable error) {
                showError(error);
            }
        }
    }

    private boolean showDialog(KeyStoreImportWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private void showNotice(String alias) {
        (new Notification(context, noticeTitle, noticeHeading, 0)).show(alias);
    }

    /**
     * Passes getMessage() as it is, with no toString() fallback.
     */
    private void showError(Throwable error) {
        (new Notification(context, errorTitle, errorMessage, 0)).show(error.getMessage());
    }
    
    /**
     * XORs the character with a fixed value only when the input is exactly one character long.
     * Input of any other length is returned unchanged.
     */
    private static char[] xorChars(String enc) {
        char[] chars = enc.toCharArray();
        char xor = '\f';
        
        if(chars.length == 1) {
            chars[0] ^= xor;
        }
        
        return chars;
    }

    /**
     * XORs each character in place with a value picked by index mod 5, then interns the result.
     * For example, index 3 uses 121 and index 5 wraps back to 11.
     */
    private static String xorDecode(char[] array) {
        for(int i = 0, len = array.length ; i < len ; i++) {
            int mod = i % 5;
            if(mod == 0) {
                array[i] ^= 11;
            } else if(mod == 1) {
                array[i] ^= 111;
            } else if(mod == 2) {
                array[i] ^= 89;
            } else if(mod == 3) {
                array[i] ^= 121;
            } else {
                array[i] ^= 12;
            }
        }
        return new String(array).intern();
    }
}

/*
 * Exports the certificate and public key of the key pair selected in a KeyStorePanel.
 * actionPerformed shows an ExportOptionsPanel dialog and builds a CertificateRecord and a
 * PublicKeyRecord from the pair's first certificate. It then passes each record to the exporter
 * the panel supplies, asking first when a target file already exists. Errors appear in a
 * notification. When KeyStorePanel.skipRetry is false, the dialog is shown again until both steps
 * succeed or the user cancels. The string constants are computed by the xorChars/xorDecode pair at
 * the bottom.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportCertificateAction extends ContextAction {

    /**
     * Text passed to the superclass, StringResource, Confirmation and Notification. Each value is
     * computed once at class load by xorChars followed by xorDecode.
     */
    private static final String actionName = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));
    private static final String dialogTitle = xorDecode(xorChars(""));
    private static final String noticeTitle = xorDecode(xorChars(""));
    private static final String errorTitle = xorDecode(xorChars(""));
    private static final String overwriteTitle = xorDecode(xorChars(""));
    private static final String overwriteMessage = xorDecode(xorChars(""));

    /**
     * Supplies the selected CertificatePanel. The constructor checks that it is non-null.
     */
    private final KeyStorePanel selection;

    public ExportCertificateAction(EventContext ctx, KeyStorePanel selection) {
        super(ctx, actionName, actionDescription);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        
        // Read once per invocation. When true, the loop body runs a single time whatever the
        // export outcome, so a failed export ends the action instead of reopening the dialog.
        boolean skr = KeyStorePanel.skipRetry;   
        ExportOptionsPanel panel;
        StandardDialog dialog;
        CertificatePanel selectedPanel = selection.getSelectedPanel();

        // With nothing selected the action returns before any dialog is built.
        if (selectedPanel == null) {
            return;
        }

        // The panel and dialog are created once, outside the loop, and the same objects are shown
        // again on each retry.
        panel = new ExportOptionsPanel(context, true);
        dialog = new StandardDialog(null, (new StringResource(context, dialogTitle)).toString(), panel, context);

        do {
            CertificateRecord certRecord = null;
            PublicKeyRecord pubKeyRecord = null;
            if (showDialog(dialog)) {
                return;
            }
            // Re-read on every pass. Only the first certificate of the chain is used, and its
            // public key is exported rather than the pair's own key. getCertificates() must be
            // non-empty here because index 0 is read.
            KeyPairRecord pairRecord = selectedPanel.getKeyPairRecord();
            certRecord = new CertificateRecord(pairRecord.getCertificates()[0], pairRecord.getCreationDate());
            pubKeyRecord = new PublicKeyRecord(pairRecord.getCertificates()[0].getPublicKey(), pairRecord.getCreationDate());
            // The && short-circuits: if the certificate step returns false, the public key step is
            // not attempted on this pass. Both must return true to leave the loop.
            if(exportCertificate(certRecord, panel.getCertificateFile(), panel.getCertificateExporter()) && exportPublicKey(pubKeyRecord, panel.getPublicKeyFile(), panel.getPublicKeyExporter(selectedPanel.getKeyName(), selectedPanel.getKeyPairRecord().getPrivate())))
            {
                break;
            }
        } while(!skr);
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was canceled.
     * A true result ends actionPerformed.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A null exporter counts as success, so the caller goes on to the public key. Returns false
     * when the user declines to overwrite an existing file, or when any exception occurs, in which
     * case the error is shown first. This method only checks whether the file exists; the record
     * itself is handed to the exporter.
     */
    private boolean exportCertificate(CertificateRecord record, String filename, CertificateExporter exporter) {
        if (exporter == null) {
            return true;
        }
        File file;
        try {
            file = new File(filename);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setCertificate(record);
            return true;
        } catch (Exception e) {
            showError(e);
            return false;
        }
    }

    /**
     * Same contract as exportCertificate, applied to the public key record and its exporter.
     */
    private boolean exportPublicKey(PublicKeyRecord record, String filename, PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }
        File file;
        try {
            file = new File(filename);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setPublicKey(record);
            return true;
        } catch (Exception e) {
            showError(e);
            return false;
        }
    }

    /**
     * The absolute path is passed to Confirmation.show. A true answer allows the existing file to
     * be overwritten.
     */
    private boolean confirmOverwrite(String filename) {
        return new Confirmation(context, overwriteMessage, overwriteTitle).show(filename);
    }

    private void showError(Exception e) {
        Notification notification = new Notification(context, noticeTitle, errorTitle, 0);
        // Falls back to toString() because getMessage() can be null. For example, new File(null)
        // throws a NullPointerException that has no message.
        String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
        notification.show(message);
    }
    
    /**
     * XORs the character with a fixed value only when the input is exactly one character long.
     * Input of any other length comes back as an unchanged char array.
     */
    private static char[] xorChars(String enc) {
        char[] chars = enc.toCharArray();
        char xor = '\u0050';
        
        if(chars.length == 1) {
            chars[0] ^= xor;
        }
        
        return chars;
    }

    /**
     * XORs each character in place with one of five values chosen by index mod 5, then interns the
     * resulting string. For example, index 7 gives mod 2, so that character is XORed with 46.
     */
    private static String xorDecode(char[] array) {
        for(int i = 0, len = array.length ; i < len ; i++) {
            int mod = i % 5;
            if(mod == 0) {
                array[i] ^= 17;
            } else if(mod == 1) {
                array[i] ^= 76;
            } else if(mod == 2) {
                array[i] ^= 46;
            } else if(mod == 3) {
                array[i] ^= 24;
            } else {
                array[i] ^= 80;
            }
        }
        return new String(array).intern();
    }
}

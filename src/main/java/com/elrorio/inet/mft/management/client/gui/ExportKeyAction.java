/*
 * Exports the entry selected in a KeyStorePanel through a KeyExportPanel2 shown in a
 * StandardDialog, repeating the dialog until the user cancels or the export goes through. A
 * CertificateNode gives both a certificate export and a public key export built from the
 * certificate's key and creation date, while other entries go through the public key export alone.
 * Each step asks before overwriting an existing file and hands the record to the exporter. Any
 * exception is shown as a notification and counts as failure, which brings the dialog back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyAction extends ContextAction {

    /**
     * All constants except confirmMessage are assigned in the static block at the end, which runs
     * at class initialization, before any constructor reads actionName and actionDescription.
     */
    private static final String actionName;
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String confirmMessage = xorDecode(xorChars(""));
    private static final String notificationTitle;
    private static final String errorTitle;
    private static final String confirmTitle;
    private final KeyStorePanel keyStorePanel;

    public ExportKeyAction(EventContext context, KeyStorePanel keyStorePanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per action; when zero, a failed export reshows the dialog instead of ending
        // the action.
        int loop = KeyStorePanel.loopBreakFlag;
        Item selectedItem = this.keyStorePanel.getSelectedEntry();
        // No selection, or a selection that is not an Item, ends the action before any dialog is
        // built.
        if(selectedItem == null) {
            return;
        }

        // The panel is built knowing whether the entry is a CertificateNode.
        KeyExportPanel2 exportPanel = new KeyExportPanel2(this.context, selectedItem instanceof CertificateNode);
        StandardDialog dialog = new StandardDialog(null, (new StringResource(this.context, dialogTitle)).toString(), exportPanel, this.context);

        while(!runDialog(dialog)) {
            if (selectedItem instanceof CertificateNode) {
                CertificateNode certificateNode = (CertificateNode) selectedItem;
                CertificateRecord record = certificateNode.getRecord();
                PublicKeyRecord publicKeyRecord = new PublicKeyRecord(record.getPublicKey(), record.getCreationDate());
                // Short-circuit: the public key is exported only after the certificate step
                // succeeds, and both must return true to finish.
                if (this.exportCertificate(record, exportPanel.getCertificatePath(), exportPanel.createCertificateExporter())
                        && this.exportPublicKey(publicKeyRecord, exportPanel.getPublicKeyPath(), exportPanel.createPublicKeyExporter(selectedItem.getName(), null))) {
                    return;
                }
                if(loop == 0)
                    continue;
            }

            if (this.exportPublicKey((((PublicKeyRecordPanel) selectedItem).getPublicKeyRecord()), exportPanel.getPublicKeyPath(), exportPanel.createPublicKeyExporter(selectedItem.getName(), null))
                    || loop != 0) {
                return;
            }
        }
    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean exportCertificate(CertificateRecord certificate, String path, CertificateExporter exporter) {
        // A null exporter counts as success, so the step is skipped without touching the file
        // system.
        if(exporter == null) {
            return true;
        } else {
            try {
                File file = new File(path);
                // Declining the overwrite returns false, which reshows the dialog rather than
                // ending the action.
                if(file.exists() && !this.confirmOverwrite(file.getAbsolutePath())) {
                    return false;
                } else {
                    exporter.setCertificate(certificate);
                    return true;
                }
            } catch (Exception e) {
                this.notifyError(e);
                return false;
            }
        }
    }

    private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String path,PublicKeyExporter exporter) {
        if(exporter == null) {
            return true;
        } else {
            try {
                File file = new File(path);
                if(file.exists() && !this.confirmOverwrite(file.getAbsolutePath())) {
                    return false;
                } else {
                    exporter.setPublicKey(publicKeyRecord);
                    return true;
                }
            } catch (Exception e) {
                this.notifyError(e);
                return false;
            }
        }
    }

    private boolean confirmOverwrite(String fullPath) {
        return (new Confirmation(this.context, confirmTitle, confirmMessage)).show(fullPath);
    }

    /**
     * Falls back to toString when the exception has no message, so the notification never shows a
     * null text.
     */
    private void notifyError(Exception e) {
        (new Notification(this.context, ExportKeyAction.notificationTitle, errorTitle, 0)).
                show(e.getMessage() != null?e.getMessage():e.toString());
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] xorChars(String str) {
        char[] symbols = str.toCharArray();
        // Example: a one-char input is XORed here with 35 and then with 114 at index 0 in
        // xorDecode, a net XOR of 81.
        if(symbols.length == 1) {
            symbols[0] ^= 35;
        }
        return symbols;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String xorDecode(char[] arr) {
        char[] symbols = arr;
        int len = arr.length;

        for(int i = 0; i < len; ++i) {
            switch(i % 5) {
                case 0:
                    symbols[i] ^= 114;
                    break;
                case 1:
                    symbols[i] ^= 1;
                    break;
                case 2:
                    symbols[i] ^= 124;
                    break;
                case 3:
                    symbols[i] ^= 22;
                    break;
                default:
                    symbols[i] ^= 35;
            }
        }
        // Interning returns the pooled instance, so equal decoded constants share one object.
        return new String(symbols).intern();
    }

    static {
        actionDescription = xorDecode(xorChars(""));
        actionName = xorDecode(xorChars(""));
        dialogTitle = xorDecode(xorChars(""));
        errorTitle = xorDecode(xorChars(""));
        confirmTitle = xorDecode(xorChars(""));
        notificationTitle = xorDecode(xorChars(""));
    }
}

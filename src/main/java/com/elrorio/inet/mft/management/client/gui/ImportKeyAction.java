/*
 * Imports a certificate or public key into a KeyStorePanel through a dialog. Each pass shows the
 * dialog, checks the chosen alias against the store, then tries each certificate importer and
 * after that each public key importer. A record that is read becomes a CertificateNode or
 * PublicKeyRecordPanel and is added to the store. When no branch leaves the loop, an error
 * notification is shown and the dialog reappears. KeyStorePanel.loopBreakFlag, read once per call,
 * decides whether each branch continues, breaks or falls through.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportKeyAction extends ContextAction {

    private static final String NAME_KEY;
    private static final String DESCRIPTION_KEY;

    private static final String DIALOG_TITLE_KEY;

    private static final String SUCCESS_TITLE_KEY;
    private static final String SUCCESS_MESSAGE_KEY;

    private static final String ERROR_TITLE_KEY;
    private static final String ERROR_MESSAGE_KEY;

    /**
     * Set by this field initializer, before the static block assigns the other keys.
     */
    private static final String NO_KEY_MESSAGE_KEY = xorDecode(xorChars(""));

    /**
     * Panel that receives imported entries; asserted non-null.
     */
    private final KeyStorePanel store;

    public ImportKeyAction(EventContext context, KeyStorePanel keyStorePanel) {
        super(context, NAME_KEY, DESCRIPTION_KEY);
        Assert.notNull(keyStorePanel);
        store = keyStorePanel;
    }

    public void actionPerformed(ActionEvent e) {
        // With 0, an existing alias reopens the dialog and adding an entry ends the action; with
        // any other value, each branch falls through to the next step.
        int flag = KeyStorePanel.loopBreakFlag;

        // The same import panel and dialog are reused on every pass of the loop.
        CertificateImportPanel certificateImportPanel = new CertificateImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, DIALOG_TITLE_KEY).toString(), certificateImportPanel, context);
        // The loop runs only while the dialog was not canceled; canceling ends the action.
        while (!showDialog(dialog)) {
            String alias = certificateImportPanel.getAlias();

            // An alias already in the store shows the notification built from the success keys,
            // with the alias as its argument.
            if (store.containsAlias(alias)) {
                notifySuccess(alias);
                if (flag == 0)
                    continue;
            }

            try {
                CertificateRecord certificateRecord = readCertificate(certificateImportPanel.getCertificateImporters());
                if (certificateRecord != null) {
                    CertificateNode node = new CertificateNode(context, alias, certificateRecord);
                    store.addCertificateEntry(node);
                    if (flag == 0)
                        break;
                }

                PublicKeyRecord publicKeyRecord = readPublicKey(certificateImportPanel.getPublicKeyImporters());
                if (publicKeyRecord != null) {
                    PublicKeyRecordPanel panel = new PublicKeyRecordPanel(context, alias, publicKeyRecord);
                    store.addPublicKeyEntry(panel);
                    if (flag == 0)
                        break;
                }

                // Reached when neither branch left the loop; the message is passed to the error
                // notification below.
                throw new Exception(new StringResource(context, NO_KEY_MESSAGE_KEY).toString());
            } catch (Throwable throwable) {
                // Any Throwable from reading, from node creation or from the line above is
                // reported, and the loop then shows the dialog again.
                notifyError(throwable);
            }
        }
    }

    /**
     * Shows the dialog, disposes it, then reports whether it was canceled; the caller treats true
     * as the end of the import.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * Tries importers in array order and returns the first certificate read. An IOException moves
     * on to the next importer only when loopBreakFlag is 0; otherwise null comes back at once. For
     * example, with importers [a, b] and flag 0, an IOException from a leads to b. An empty array
     * gives null.
     */
    private CertificateRecord readCertificate(CertificateImporter[] importers) {
        int flag;
        int i = 0;
        flag = KeyStorePanel.loopBreakFlag;

        while (i < importers.length) {
            try {
                return importers[i].getCertificate();
            } catch (IOException e) {
                i++;

                if (flag != 0)
                    return null;
            }
        }

        return null;
    }

    /**
     * Applies the same order and IOException policy as readCertificate, but to public key
     * importers.
     */
    private PublicKeyRecord readPublicKey(PublicKeyImporter[] importers) {
        int flag;
        int i = 0;
        flag = KeyStorePanel.loopBreakFlag;

        while (i < importers.length) {
            try {
                return importers[i].getPublicKey();
            } catch (IOException e) {
                i++;

                if (flag != 0)
                    return null;
            }
        }

        return null;
    }

    private void notifySuccess(String alias) {
        Notification notification = new Notification(context, SUCCESS_TITLE_KEY, SUCCESS_MESSAGE_KEY, 0);
        notification.show(alias);
    }

    private void notifyError(Throwable throwable) {
        Notification notification = new Notification(context, ERROR_TITLE_KEY, ERROR_MESSAGE_KEY, 0);
        // Falls back to toString when the throwable has no message, so the notification always
        // gets a non-null argument.
        notification.show(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String source) {
        // Only a one-character input is changed, by XOR with a fixed character.
        char[] chars = source.toCharArray();

        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '4');

        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] d = chars;
        // XORs each char in place with a key chosen by index modulo 5, then interns the result.
        for (int i = 0, l = d.length; i < l; ++i) {
            d[i] ^= ((i % 5) == 0) ? 69 : (((i % 5) == 1) ? 68 : (((i % 5) == 2) ? 89 : (((i % 5) == 3) ? 63 : 52)));
        }
        return new String(d).intern();
    }

    static {
        ERROR_TITLE_KEY = xorDecode(xorChars(""));
        DIALOG_TITLE_KEY = xorDecode(xorChars(""));
        ERROR_MESSAGE_KEY = xorDecode(xorChars(""));
        SUCCESS_MESSAGE_KEY = xorDecode(xorChars(""));
        NAME_KEY = xorDecode(xorChars(""));
        DESCRIPTION_KEY = xorDecode(xorChars(""));
        SUCCESS_TITLE_KEY = xorDecode(xorChars(""));
    }
}

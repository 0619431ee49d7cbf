/*
 * Lets the user import a certificate chain for the key pair selected in a KeyStorePanel. Each run
 * shows a CertificateImportPanel in a StandardDialog and asks the panel's importers for a chain in
 * turn. It checks that the first certificate's public key equals the selected record's public key,
 * then stores the chain on the selected CertificatePanel. Any failure is shown as a notification
 * and the same dialog opens again, until an import succeeds or the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class CertificateImportAction extends ContextAction {

    /**
     * Texts for the action are assigned once in the static block below; actionName and
     * actionDescription go to the superclass, and the others become messages or titles.
     */
    private static final String actionName;
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String errorHeading;
    private static final String missingChainMessage = xorDecode(xorChars(""));
    private static final String mismatchMessage;

    static {
        actionName = xorDecode(xorChars(""));
        mismatchMessage = xorDecode(xorChars(""));
        errorHeading = xorDecode(xorChars(""));
        dialogTitle = xorDecode(xorChars(""));
        errorTitle = xorDecode(xorChars(""));
        actionDescription = xorDecode(xorChars(""));
    }

    private final KeyStorePanel panel;

    public CertificateImportAction(EventContext context, KeyStorePanel panel) {
        super(context, actionName, actionDescription);

        // Rejecting a null panel here lets actionPerformed call it without a check.
        Assert.notNull(panel);

        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        CertificatePanel certificatePanel = panel.getSelectedPanel();

        // With no key pair selected, nothing is shown and nothing changes.
        if (certificatePanel == null) {
            return;
        }

        // The panel and dialog are built once, before the loop, so each retry shows the same
        // instances again.
        CertificateImportPanel importPanel = new CertificateImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(),
                importPanel, context);

        // The loop has two exits: a cancel returns, and a successful import breaks.
        for (; ; ) {
            if (showDialog(dialog)) {
                return;
            }

            try {
                Certificate[] chain =
                        readCertificateChain(importPanel.getImporters(), certificatePanel.getKeyPairRecord());

                // This line is reached only after both checks in readCertificateChain pass, so a
                // chain whose first key does not match the record is never stored.
                certificatePanel.setCertificates(chain);

                break;
            } catch (Throwable t) {
                showError(t);
            }
        }
    }

    // Returns true if the dialog was canceled.
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * Importers are tried in array order, and the first non-null chain wins. An IOException from
     * one importer moves on to the next. Example: with importers [A, B], if A throws and B returns
     * a chain, B's chain is used; if both fail, or the array is empty, the missing-chain
     * IOException is thrown.
     */
    private Certificate[] readCertificateChain(CertificateChainImporter[] importers, KeyPairRecord record)
            throws IOException {
        Certificate[] chain = null;

        for (int i = 0; i < importers.length && chain == null; i++) {
            try {
                chain = importers[i].getCertificateChain();
            } catch (IOException e) {
                // Skip and try next
            }

            if (KeyStorePanel.loopBreak) {
                break;
            }
        }

        if (chain == null) {
            throw new IOException(new StringResource(context, missingChainMessage).toString());
        }

        // Only chain[0] is compared, so a zero-length chain fails here with an index exception.
        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, mismatchMessage).toString());
        }

        return chain;
    }

    private void showError(Throwable t) {
        // When the error has no message, its toString text is shown instead.
        new Notification(context, errorTitle, errorHeading, 0).show(t.getMessage() != null ?
                t.getMessage() : t.toString());
    }

    /**
     * Turns the text into a char array; for a single-character text, that character is first XORed
     * with 99.
     */
    final private static char[] xorChars(String s) {
        char[] myBuffer = s.toCharArray();
        if (myBuffer.length == 1) {
            myBuffer[0] ^= 99;
        }
        return myBuffer;
    }

    // Decodes a string XORed with a rotating five-value key.
    final private static String xorDecode(char[] s) {
        int length = s.length;
        char[] myBuffer = s;

        // The key is picked by position modulo 5; for example, index 7 gives 7 % 5 = 2 and key
        // 107.
        for (int i = 0, end = length; i < end; i++) {
            char ch = myBuffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 99;
            }
            myBuffer[i] = (char) (ch ^ key);
        }

        // Each decoded text is interned, so equal texts share one instance.
        return new String(myBuffer).intern();
    }
}

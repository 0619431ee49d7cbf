/*
 * Imports a key pair and its certificate chain into the KeyStorePanel under an alias the user
 * chooses. actionPerformed shows a KeyPairImportPanel dialog and takes the key pair from the first
 * importer that yields one, then reads the chain from the chain importers. If no chain is found,
 * the user may instead generate a self-signed certificate through CertificateOptionsPanel and
 * SelfSignedCertificateGenerator. The first certificate of the chain must carry the pair's public
 * key. Errors are shown and the dialog reopens until an import succeeds or the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.CertificateOptionsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportCertificateAction extends ContextAction {

    private static final String dialogTitle = xorDecode(xorChars(""));
    private static final String generateDialogTitle = xorDecode(xorChars(""));
    private static final String generateDialogHeading = xorDecode(xorChars(""));
    private static final String generateConfirmMessage = xorDecode(xorChars(""));
    private static final String missingKeyPairMessage = xorDecode(xorChars(""));
    private static final String missingChainMessage = xorDecode(xorChars(""));
    private static final String mismatchMessage = xorDecode(xorChars(""));
    private static final String noticeTitle = xorDecode(xorChars(""));
    private static final String noticeHeading = xorDecode(xorChars(""));
    private static final String errorTitle = xorDecode(xorChars(""));
    private static final String errorHeading = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));
    private static final String actionName = xorDecode(xorChars(""));

    private final KeyStorePanel selection;

    public ImportCertificateAction(EventContext ctx, KeyStorePanel selection) {
        super(ctx, actionName, actionDescription);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        
        // Captured per call. When true, the duplicate-alias notice does not stop the import from
        // going ahead.
        boolean skr = KeyStorePanel.skipRetry;
        
        KeyPairImportPanel panel = new KeyPairImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, (new StringResource(context, dialogTitle)).toString(), panel, context);

        // Each pass reads the current panel values. A thrown error leads to another display of the
        // same dialog.
        while (!showDialog(dialog)) {
            String alias = panel.getAlias();
            if (selection.hasAlias(alias)) {
                showNotice(alias);
                if(!skr)
                {
                    continue;
                }
            }
            try {
                // The key pair is read first because readCertificateChain needs it, both to check
                // the chain and to sign a generated certificate.
                KeyPairRecord keyPairRecord = readKeyPair(panel.getKeyPairImporters());
                Certificate[] certChain = readCertificateChain(panel.getCertificateImporters(), keyPairRecord);
                // The chain replaces whatever certificates the imported record held before.
                keyPairRecord.setCertificates(certChain);
                selection.addPanel(new CertificatePanel(context, alias, keyPairRecord));
                return;
            } catch (Throwable e) {
                showError(e);
            }
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Tries the importers in array order and returns the first key pair obtained. An exception
     * moves on to the next importer, or, with skipRetry set, stops after the first failure. An
     * empty array or a run of failures ends in an IOException carrying the missing-key-pair text,
     * which actionPerformed then shows.
     */
    private KeyPairRecord readKeyPair(KeyPairImporter[] importers) throws IOException {
        
        boolean skr = KeyStorePanel.skipRetry;
        
        for (int i = 0; i < importers.length; i++) {
            try {
                return importers[i].getKeyPair();
            } catch (Exception e) {
                if(skr)
                {
                    break;
                }
            }
        }
        throw new IOException((new StringResource(context, missingKeyPairMessage)).toString());
    }

    private Certificate[] readCertificateChain(CertificateChainImporter[] importers, KeyPairRecord keyPairRecord) throws IOException {
        
        boolean skr = KeyStorePanel.skipRetry;

        Certificate[] chain = null;
        // Stops at the first importer that yields a non-null chain. Only IOException is swallowed;
        // any other exception propagates to actionPerformed. With skipRetry set, only the first
        // importer is tried, whether or not it succeeds.
        for (int i=0; i<importers.length && chain == null; i++) {
            try {
                chain = importers[i].getCertificateChain();
            } catch (IOException e) {
                // ignore
            }
            if(skr)
            {
                break;
            }
        }

        // The user is asked only when no importer produced a chain. A cancel or a generation
        // failure yields null, which then leads to the missing-chain error.
        if (chain == null && confirmGenerate()) {
            chain = generateCertificate(keyPairRecord);
        }
        if (chain == null) {
            throw new IOException((new StringResource(context, missingChainMessage)).toString());
        }
        // The chain must be non-empty here because chain[0] is read. For example, a chain issued
        // for a different key fails this equality check and is rejected with the mismatch text.
        if (!keyPairRecord.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException((new StringResource(context, mismatchMessage)).toString());
        }
        return chain;
    }

    private void showNotice(String alias) {
        (new Notification(context, noticeTitle, noticeHeading, 0)).show(alias);
    }

    private void showError(Throwable error) {
        // Falls back to toString() when the throwable has no message.
        String message = (error.getMessage() != null) ? error.getMessage() : error.toString();
        (new Notification(context, errorTitle, errorHeading, 0)).show(message);
    }

    /**
     * A true result means the user agreed to create a certificate for the imported key pair.
     */
    private boolean confirmGenerate() {
        return (new Confirmation(context, generateDialogTitle, generateConfirmMessage)).show();
    }

    /**
     * Returns a one-element chain on success. Returns null when the options dialog is canceled or
     * generation throws; the exception is not shown, so the caller reports only the missing chain.
     */
    private Certificate[] generateCertificate(KeyPairRecord keyPairRecord) {
        CertificateOptionsPanel panel = new CertificateOptionsPanel(context);
        StandardDialog dialog = new StandardDialog(null, (new StringResource(context, generateDialogHeading)).toString(), panel, context);
        dialog.setVisible(true);
        dialog.dispose();

        if (dialog.isCanceled()) {
            return null;
        } else {
            CertificateGenerator generator = new SelfSignedCertificateGenerator(panel);
            try {
                Certificate certificate = generator.generate(keyPairRecord.getKeyPair());
                return new Certificate[]{ certificate };
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    /**
     * XORs the character with a fixed value only when the input is exactly one character long. Any
     * other length passes through unchanged.
     */
    private static char[] xorChars(String enc) {
        char[] chars = enc.toCharArray();
        char xor = ',';
        
        if(chars.length == 1) {
            chars[0] ^= xor;
        }
        
        return chars;
    }

    /**
     * XORs each character in place with a value picked by index mod 5, then interns the string.
     * For example, index 9 gives mod 4 and uses 44.
     */
    private static String xorDecode(char[] array) {
        for(int i = 0, len = array.length ; i < len ; i++) {
            int mod = i % 5;
            if(mod == 0) {
                array[i] ^= 11;
            } else if(mod == 1) {
                array[i] ^= 95;
            } else if(mod == 2) {
                array[i] ^= 25;
            } else if(mod == 3) {
                array[i] ^= 110;
            } else {
                array[i] ^= 44;
            }
        }
        return new String(array).intern();
    }
}

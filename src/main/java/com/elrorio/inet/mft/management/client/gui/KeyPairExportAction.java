/*
 * Drives a KeyPairWizard in a loop until the user cancels or one pass ends. Each pass checks the
 * chosen alias against the KeyStorePanel, runs a KeyPairGenerationTask from the wizard's step
 * values and exports the key pair. It then exports the certificate and the public key when the
 * wizard supplies exporters for them, and finally adds a CertificateNode to the panel.
 * KeyStorePanel.loopBreakFlag, read once per action, decides whether a duplicate alias or a
 * failure reopens the wizard or lets the pass continue or end. Overwriting an existing file needs
 * confirmation, and errors are reported through notifications rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

/** Export keypair */
final class KeyPairExportAction extends ContextAction {

    public KeyPairExportAction(EventContext context, KeyStorePanel dialogSource) {
        super(context, dialogTitle, actionName);
        Assert.notNull(dialogSource);
        this.dialogSource = dialogSource;
    }

    public void actionPerformed(ActionEvent evt) {
        // The flag is captured once, so a change to loopBreakFlag during the loop does not alter
        // how this run retries.
        int flag = KeyStorePanel.loopBreakFlag;
        KeyPairWizard generateKeyPairDialog = new KeyPairWizard(context);

        // showDialog returns the wizard's canceled state, so the loop keeps going only while the
        // user confirms. The same wizard instance is shown again on each retry.
        while(!showDialog(generateKeyPairDialog)) {
            // validate alias
            if(dialogSource.containsAlias(generateKeyPairDialog.getFirstStepValue())) {
                showMessage(generateKeyPairDialog.getFirstStepValue());
                // With a zero flag, a duplicate alias sends the user back to the wizard. With any
                // other value, the pass goes on despite the duplicate.
                if(flag == 0) {
                    continue;
                }
            }

            try {

                KeyPairGenerationTask keyPairGenerationTask = new KeyPairGenerationTask(
                  context,
                  generateKeyPairDialog.getFirstStepLabel(),
                  generateKeyPairDialog.getFirstStepIndex(),
                  generateKeyPairDialog.getSecondStepBinding()
                ).runTask();

                KeyPairRecord keyPairRecord = new KeyPairRecord(
                  keyPairGenerationTask.getKeyPair(),
                  new Certificate[] {keyPairGenerationTask.getCertificate()}
                );

                // The wizard picks this exporter from the one-element certificate array built
                // above.
                KeyPairExporter keyPairExporter = generateKeyPairDialog.exporterForCertificates(keyPairRecord.getCertificates());
                exportKeyPair(keyPairRecord, generateKeyPairDialog.getThirdStepValue(), keyPairExporter);

                CertificateRecord certificateRecord = new CertificateRecord(
                  keyPairRecord.getCertificates()[0],
                  keyPairRecord.getCreationDate()
                );

                CertificateExporter certificateExporter = generateKeyPairDialog.getCertificateExporter();
                if(certificateExporter != null) {
                    // The certificate goes to the third step's path, while the key pair and public
                    // key use the third step's value as a file name.
                    exportCertificate(certificateRecord, generateKeyPairDialog.getThirdStepPath(), certificateExporter);
                }

                // The public key exporter is chosen from the private key, and the record reuses
                // the key pair's creation date.
                final PublicKeyExporter publicKeyExporter = generateKeyPairDialog.publicKeyExporterFor(keyPairRecord.getPrivate());
                if(publicKeyExporter != null)
                {
                    PublicKeyRecord publicKeyRecord = new PublicKeyRecord(
                      keyPairRecord.getPublic(),
                      keyPairRecord.getCreationDate()
                    );

                    exportPublicKey(publicKeyRecord, generateKeyPairDialog.getThirdStepValue(), publicKeyExporter);
                }

                // The panel gains the new entry only after every export call has returned without
                // throwing.
                dialogSource.addCertificateEntry(
                  new CertificateNode(
                    context,
                    generateKeyPairDialog.getFirstStepValue(),
                    certificateRecord
                  )
                );
            } catch(Throwable error) {
                // This call uses the Throwable overload. With a nonzero flag, the loop falls
                // through to break after the error is shown.
                showError(error);
                if(flag == 0) {
                    continue;
                }
            }
            break;
        }
    }

    private boolean showDialog(KeyPairWizard generateKeyPairDialog) {
        generateKeyPairDialog.setVisible(true);
        generateKeyPairDialog.dispose();
        // The wizard is disposed before its canceled state is read, so that state has to stay
        // readable after disposal.
        return generateKeyPairDialog.isCanceled();
    }

    private void showMessage(String alias) {
        new Notification(context, successTitle,
          successMessage, 0).show(alias);
    }

    private void showError(Throwable error) {
        new Notification(context, errorTitle,
          errorMessage, 0).show(error.getMessage());
    }

    /**
     * Returns false when the user declines to overwrite an existing file or when setKeyPair throws
     * an Exception. That exception is reported through the Exception overload of showError.
     */
    private boolean exportKeyPair(KeyPairRecord keyPairRecord, String fileName, KeyPairExporter keyPairExporter) {
        try {
            File file = new File(fileName);
            if(file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            keyPairExporter.setKeyPair(keyPairRecord);
            return true;
        } catch(Exception exception) {
            showError(exception);
        }
        return false;
    }

    private boolean exportCertificate(CertificateRecord certificateRecord, String fileName, CertificateExporter certificateExporter) {
        // A null exporter counts as success and the file is not touched.
        if(certificateExporter == null) {
            return true;
        }

        try {
            File file = new File(fileName);
            if(file.exists()) {
                if(!confirmOverwrite(file.getAbsolutePath())) {
                    return false;
                }
            }
            certificateExporter.setCertificate(certificateRecord);
            return true;
        } catch(Exception exception) {
            showError(exception);
        }
        return false;
    }

    private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String fileName, PublicKeyExporter publicKeyExporter) {
        if(publicKeyExporter == null) {
            return true;
        }

        try {
            File file = new File(fileName);
            if(file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            publicKeyExporter.setPublicKey(publicKeyRecord);
            return true;
        } catch(Exception exception) {
            showError(exception);
        }
        return false;
    }

    /**
     * Returns the user's answer from the Confirmation, with the absolute path as the message
     * argument.
     */
    private boolean confirmOverwrite(String filePath) {
        return new Confirmation(context, overwriteTitle,
          overwriteMessage).show(filePath);
    }

    /**
     * Java picks this overload for Exception arguments. A null message falls back to the
     * exception's toString.
     */
    private void showError(Exception exception) {
        new Notification(context, errorTitle,
          exceptionMessage, 0).show((exception.getMessage() != null) ? exception.getMessage() : exception.toString());
    }

    // Decodes the string constants of this class.
    private static char[] prepare(String s) {
        // One-character inputs are XORed with 0x7d here; longer ones pass to decode unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final KeyStorePanel dialogSource;

    private static final String dialogTitle = decode(prepare(""));
	private static final String actionName = decode(prepare(""));
	private static final String successTitle = decode(prepare(""));
	private static final String successMessage = decode(prepare(""));
    private static final String errorTitle = decode(prepare(""));
	private static final String errorMessage = decode(prepare(""));
    private static final String exceptionMessage = decode(prepare(""));
    private static final String overwriteTitle = decode(prepare(""));
    private static final String overwriteMessage = decode(prepare(""));

}

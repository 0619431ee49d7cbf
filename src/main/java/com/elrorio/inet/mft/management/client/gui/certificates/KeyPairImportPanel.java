/*
 * Wizard page that gathers two sets of input: a private-key file with its passwords, and a
 * certificate-chain file with its own password and alias, plus an alias for the imported pair.
 * Field initializers build eight labelled rows and two browse buttons; the constructor then sets
 * the label texts and lays the rows out. isCorrect requires the alias, key-file and
 * certificate-file fields to be non-blank. getKeyPairImporters and getCertificateImporters read
 * the current fields and return one importer per supported format, for the key file and the
 * certificate file respectively.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.hostkey.KeyFileLoader;
import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.KeyPairFileHandler;
import com.elrorio.inet.mft.management.client.gui.PemKeyPairStore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.resources.StringResource;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyPairImportPanel extends AbstractWizardPanel {

    public static final String title = xorToString(xorChars(""));
    public static final String helpTitle = xorToString(xorChars(""));
    private static final String keyFileLabelKey = xorToString(xorChars(""));
    private static final String keyFileBrowseTitle = xorToString(xorChars(""));
    private static final String keyPasswordLabelKey = xorToString(xorChars(""));
    private static final String keyPasswordRequiredKey = xorToString(xorChars(""));
    private static final String certFileLabelKey = xorToString(xorChars(""));
    private static final String certAliasLabelKey = xorToString(xorChars(""));
    private static final String aliasLabelKey = xorToString(xorChars(""));
    private static final String keyFileRequiredKey = xorToString(xorChars(""));
    private static final String errorTitle = xorToString(xorChars(""));
    private static final String keyFileRequiredMessage = xorToString(xorChars(""));
    private static final String certRequiredMessage = xorToString(xorChars(""));
    private static final String keyPasswordLabel2Key = xorToString(xorChars(""));
    private static final String certFileBrowseTitle = xorToString(xorChars(""));
    private static final String keyFileFilterKey = xorToString(xorChars(""));
    private static final String certFileChooserTitleKey = xorToString(xorChars(""));
    private static final String certFileRequiredKey = xorToString(xorChars(""));
    /**
     * fileFilterTitles is passed as constructor arguments to the JCE importers in both importer
     * methods: index 0 to the plain ones, and indices 1 and 2 to the aliased ones.
     */
    private static final String[] fileFilterTitles = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};
    private static final String keyFileChooserTitleKey = xorToString(xorChars(""));
    /**
     * The key-file chooser's filter uses these eight extensions; the certificate chooser uses the
     * seven in certFileExtensionList.
     */
    private static final String[] keyFileExtensionList = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};
    private static final String certFileFilterKey = xorToString(xorChars(""));
    private static final String[] certFileExtensionList = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};

    public KeyPairImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutPanel();
    }

    /**
     * This returns the alias typed in aliasField. The importer methods do not use it; they take
     * keyConfirmField and certAliasField instead.
     */
    public String getAlias() {
        return aliasField.getText();
    }

    public KeyPairImporter[] getKeyPairImporters() {
        File keyPairFile = new File(keyFileField.getText());
        // The text of keyPasswordField goes to every key importer that takes a password. The text
        // of certPasswordField becomes the per-key password only for the two JCE importers.
        char[] keyFilePassword = keyPasswordField.getPassword();
        // Each password array is read once here and the same instance is shared by several
        // importers, so changing one array's contents affects all of them.
        char[] keyPassword = certPasswordField.getPassword();

        // The text of keyConfirmField is passed as the last constructor argument of both JCE key
        // importers.
        JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(fileFilterTitles[0],
                                                           keyPairFile,
                                                           keyConfirmField.getText());

        jceKeyPairFile.setPassword(keyFilePassword);
        jceKeyPairFile.setKeyPassword(keyPassword);

        JCEKeyPairFile jceAliasedKeyPairFile = new JCEKeyPairFile(fileFilterTitles[1],
                                                                  fileFilterTitles[2],
                                                                  keyPairFile,
                                                                  keyConfirmField.getText());
        jceAliasedKeyPairFile.setPassword(keyFilePassword);
        jceAliasedKeyPairFile.setKeyPassword(keyPassword);

        // The PKCS#8 importer gets only the file and no password.
        PKCS8KeyPairFile pkcs8KeyPairFile = new PKCS8KeyPairFile(keyPairFile);
        PemKeyPairStore pemKeyPairStore = new PemKeyPairStore(keyPairFile, keyFilePassword);
        // Each call creates a new KeyFileLoader, which is handed to the handler together with the
        // file and the key-file password.
        KeyPairFileHandler keyPairHandler = new KeyPairFileHandler(new KeyFileLoader(),
                                                                  keyPairFile,
                                                                  keyFilePassword);

        // The order is: the two JCE variants first, then PKCS#8 and PEM, and the loader-based
        // handler last.
        KeyPairImporter[] importers = new KeyPairImporter[]{jceKeyPairFile,
                                                            jceAliasedKeyPairFile,
                                                            pkcs8KeyPairFile,
                                                            pemKeyPairStore,
                                                            keyPairHandler};
        return importers;
    }

    public CertificateChainImporter[] getCertificateImporters() {
        // The certificate importers draw only on certFileField, certAliasField and
        // certConfirmField; none of the key-side fields is involved.
        File certificateFile = new File(certFileField.getText());

        JCECertificateChainFile jceFile = new JCECertificateChainFile(fileFilterTitles[0],
                                                                      certificateFile,
                                                                      certAliasField.getText());
        // getPassword is called once for each JCE importer, so, unlike the key side, each
        // certificate importer gets its own array.
        jceFile.setPassword(certConfirmField.getPassword());

        JCECertificateChainFile jceAliasedFile = new JCECertificateChainFile(fileFilterTitles[1],
                                                                             fileFilterTitles[2],
                                                                             certificateFile,
                                                                             certAliasField.getText());
        jceAliasedFile.setPassword(certConfirmField.getPassword());

        PKCS7CertifcateChainFile pkcs7CertifcateChainFile = new PKCS7CertifcateChainFile(certificateFile);
        PEMCertificateChainFile pemCertificateChainFile = new PEMCertificateChainFile(certificateFile);

        // The order is: the two JCE variants, then PKCS#7, with PEM last.
        CertificateChainImporter[] certificateChainImporters = new CertificateChainImporter[]{jceFile,
                                                                                              jceAliasedFile,
                                                                                              pkcs7CertifcateChainFile,
                                                                                              pemCertificateChainFile};
        return certificateChainImporters;
    }

    public boolean isCorrect() {
        try {
            // The checks run in order and stop at the first blank field, so at most one
            // notification is shown, and focus goes to the first empty field among alias, key file
            // and certificate file. All other fields are optional.
            UIAssert.notEmpty(aliasField, keyFileRequiredKey);
            UIAssert.notEmpty(keyFileField, keyPasswordRequiredKey);
            UIAssert.notEmpty(certFileField, certFileRequiredKey);
        } catch (VerificationException ex) {
            new Notification(context, certRequiredMessage, ex.getMessage()).show();

            // Moves the cursor back to the field that failed the check.
            ex.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    /**
     * This is called from the keyFileButton initializer, so it runs during instance initialization
     * and needs context to be set by the superclass constructor.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, keyFileChooserTitleKey).toString());
        jfc.setFileFilter(new SimpleFileFilter(new StringResource(context, keyFileFilterKey).toString(), keyFileExtensionList));
        return jfc;
    }

    /**
     * This is called from the certFileButton initializer, under the same ordering condition as
     * createKeyFileChooser.
     */
    private JFileChooser createCertFileChooser() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, certFileChooserTitleKey).toString());
        jfc.setFileFilter(new SimpleFileFilter(new StringResource(context, certFileFilterKey).toString(), certFileExtensionList));
        return jfc;
    }

    private void initLabels() {
        aliasLabel.setText(new StringResource(context, keyFileLabelKey).toString());
        keyFileLabel.setText(new StringResource(context, keyPasswordLabelKey).toString());
        keyPasswordLabel.setText(new StringResource(context, aliasLabelKey).toString());
        keyConfirmLabel.setText(new StringResource(context, errorTitle).toString());
        certPasswordLabel.setText(new StringResource(context, keyFileRequiredMessage).toString());
        certFileLabel.setText(new StringResource(context, keyPasswordLabel2Key).toString());
        certConfirmLabel.setText(new StringResource(context, certFileLabelKey).toString());
        certAliasLabel.setText(new StringResource(context, certAliasLabelKey).toString());
        tabPane.addContentLabel(new StringResource(context, title).toString(),
                                                new StringResource(context, helpTitle).toString());
    }

    private void layoutPanel() {
        // The constructor passes a StandardPanel to the superclass, and this cast relies on that.
        StandardPanel remoteCertificatePanel = (StandardPanel) contentPanel;
        // Rows appear top to bottom in call order; the two file rows also carry their browse
        // buttons. finish() comes after all eight rows.
        remoteCertificatePanel.addTextField(aliasLabel, aliasField);
        remoteCertificatePanel.addTextField(keyFileLabel, keyFileField, keyFileButton);
        remoteCertificatePanel.addTextField(keyPasswordLabel, keyPasswordField);
        remoteCertificatePanel.addTextField(keyConfirmLabel, keyConfirmField);
        remoteCertificatePanel.addTextField(certPasswordLabel, certPasswordField);
        remoteCertificatePanel.addTextField(certFileLabel, certFileField, certFileButton);
        remoteCertificatePanel.addTextField(certConfirmLabel, certConfirmField);
        remoteCertificatePanel.addTextField(certAliasLabel, certAliasField);
        remoteCertificatePanel.finish();
    }

    /**
     * The three MarkedLabels (alias, key file, certificate file) are on exactly the rows that
     * isCorrect requires.
     */
    private final JLabel aliasLabel = new MarkedLabel();

    private final JTextField aliasField = new JTextField(20);

    private final JLabel keyFileLabel = new MarkedLabel();

    private final JTextField keyFileField = new JTextField(20);

    /**
     * The button and its chooser are created while the instance initializes, before the
     * constructor body runs initLabels and layoutPanel.
     */
    private final JButton keyFileButton = new JButton(new FileChooserAction(new StringResource(this.context, keyFileBrowseTitle).toString(), '\0', createKeyFileChooser(), keyFileField));

    private final JLabel keyPasswordLabel = new JLabel();

    private final JPasswordField keyPasswordField = new JPasswordField(20);

    private final JLabel keyConfirmLabel = new JLabel();

    /**
     * This is a plain text field, not a password field; its text is passed to both JCE key
     * importers.
     */
    private final JTextField keyConfirmField = new JTextField(20);

    private final JLabel certPasswordLabel = new JLabel();

    private final JPasswordField certPasswordField = new JPasswordField(20);

    private final JLabel certFileLabel = new MarkedLabel();

    private final JTextField certFileField = new JTextField(20);

    private final JButton certFileButton = new JButton(new FileChooserAction(new StringResource(this.context, certFileBrowseTitle).toString(), '\0', createCertFileChooser(), certFileField));

    private final JLabel certConfirmLabel = new JLabel();

    /**
     * Its value is used as the password for both JCE certificate importers.
     */
    private final JPasswordField certConfirmField = new JPasswordField(20);

    private final JLabel certAliasLabel = new JLabel();

    private final JTextField certAliasField = new JTextField(20);

    private static final int columns = 20;

    // First decoding step: only single-character strings are changed here.
    private static char[] xorChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 65; empty or longer inputs pass
            // through unchanged.
            chars[0] = (char) (chars[0] ^ 65);
        }
        return chars;

    }

    // Second decoding step: XORs each character with a repeating five-value key.
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int j = i;
            char c = chars[j];
            int mask;
            // The mask depends on index modulo 5. For example, index 3 gives mask 125 and index 5
            // wraps back to mask 35.
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;

                case 1:
                    mask = 77;
                    break;

                case 2:
                    mask = 29;
                    break;

                case 3:
                    mask = 125;
                    break;

                default:
                    mask = 65;
                    break;
            }

            chars[j] = (char) (c ^ mask);
        }
        // intern() returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }
}

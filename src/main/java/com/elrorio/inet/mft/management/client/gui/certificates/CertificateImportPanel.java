/*
 * Wizard page that asks for a certificate file, with an optional keystore password and alias, and
 * turns that input into a set of candidate importers. The widgets are built by field initializers,
 * which run after the superclass constructor and before the constructor body. initLabels and
 * layoutPanel can therefore use them directly. isCorrect requires a file path before the step can
 * complete. getImporters then builds one importer per supported file format from the same path and
 * leaves it to the caller to decide which importer succeeds.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.resources.StringResource;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateImportPanel extends AbstractWizardPanel {

    /**
     * Each of these static keys is computed at class initialization by passing its literal through
     * xorChars and then xorToString; the result is used as a lookup key for StringResource.
     */
    public static final String title = xorToString(xorChars(""));
    public static final String helpTitle = xorToString(xorChars(""));
    private static final String fileLabelKey = xorToString(xorChars(""));
    private static final String aliasLabelKey = xorToString(xorChars(""));
    private static final String passwordLabelKey = xorToString(xorChars(""));
    private static final String fileChooserTitleKey = xorToString(xorChars(""));
    private static final String fileRequiredMessage = xorToString(xorChars(""));
    private static final String browseKey = xorToString(xorChars(""));
    /**
     * labelKeys is not used for labels: getImporters passes index 1 to the plain JCE importer, and
     * indices 2 and 0 to the aliased one.
     */
    private static final String[] labelKeys = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};
    private static final String errorTitle = xorToString(xorChars(""));
    private static final String fileFilterKey = xorToString(xorChars(""));

    public CertificateImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutPanel();
    }

    /**
     * The fields are read at call time, so the importers reflect whatever is typed when this runs.
     * Each call returns new objects, and each JCE importer receives its own password array from a
     * separate getPassword call.
     */
    public CertificateChainImporter[] getImporters() {
        File certificateFile = new File(fileField.getText());

        JCECertificateChainFile jceKeyStore = new JCECertificateChainFile(labelKeys[1],
                                                                          certificateFile,
                                                                          aliasField.getText());
        jceKeyStore.setPassword(passwordField.getPassword());

        JCECertificateChainFile jceAliasedKeyStore = new JCECertificateChainFile(labelKeys[2],
                                                                                 labelKeys[0],
                                                                                 certificateFile,
                                                                                 aliasField.getText());
        jceAliasedKeyStore.setPassword(passwordField.getPassword());

        PKCS7CertifcateChainFile pkcs7CertifcateChainFile = new PKCS7CertifcateChainFile(certificateFile);
        PEMCertificateChainFile pemCertificateChainFile = new PEMCertificateChainFile(certificateFile);

        RawCertificateFile rawCertificateFile = new RawCertificateFile(certificateFile);
        // The array fixes the order in which the formats reach the caller: PEM, plain JCE, aliased
        // JCE, PKCS#7, and the raw-certificate importer last.
        return new CertificateChainImporter[]{pemCertificateChainFile, jceKeyStore, jceAliasedKeyStore, pkcs7CertifcateChainFile, rawCertificateFile};
    }

    public boolean isCorrect() {
        try {
            // UIAssert.notEmpty reports a blank field by throwing VerificationException, which
            // carries the failing component. Only the file path is mandatory; the password and
            // alias may stay blank.
            UIAssert.notEmpty(fileField, fileRequiredMessage);
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();

            // Focus returns to the field that failed, so the user lands on what must be filled in.
            ex.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    /**
     * This runs from the browseButton field initializer, during instance initialization. It
     * depends on context already being set by the superclass constructor and on the static
     * fileExtensions being filled at class load.
     */
    private JFileChooser createFileChooser() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, fileChooserTitleKey).toString());
        jfc.setFileFilter(new SimpleFileFilter(new StringResource(context, fileFilterKey).toString(), fileExtensions));
        return jfc;
    }

    private void initLabels() {
        fileLabel.setText(new StringResource(context, fileLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        // Registers this page's title and help title with the shared tab pane.
        tabPane.addContentLabel(new StringResource(context, title).toString(),
                                                new StringResource(context, helpTitle).toString());
    }

    private void layoutPanel() {
        // The constructor passes a StandardPanel to the superclass, and this cast relies on that.
        StandardPanel importPanel = (StandardPanel) contentPanel;
        // Rows appear in call order, and the browse button sits on the file row; finish() is
        // called only after every row has been added.
        importPanel.addTextField(fileLabel, fileField, browseButton);
        importPanel.addTextField(passwordLabel, passwordField);
        importPanel.addTextField(aliasLabel, aliasField);
        importPanel.finish();
    }

    /**
     * These extensions feed the filter built in createFileChooser.
     */
    private static final String[] fileExtensions = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};

    /**
     * The file label is a MarkedLabel because the file is the only field isCorrect requires; the
     * password and alias labels are plain JLabels.
     */
    private final JLabel fileLabel = new MarkedLabel();

    private final JTextField fileField = new JTextField(20);

    /**
     * The action receives the chooser from createFileChooser and uses fileField as its target.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(new StringResource(this.context, browseKey).toString(), '\0', createFileChooser(), fileField));

    private final JLabel passwordLabel = new JLabel();

    private final JPasswordField passwordField = new JPasswordField(20);

    private final JLabel aliasLabel = new JLabel();

    private final JTextField aliasField = new JTextField(20);

    private static final int columns = 20;

    // First decoding step: only single-character strings are changed here.
    private static char[] xorChars(String original) {
        char[] chars = original.toCharArray();
        // Only a one-character input gets this extra XOR with 96; empty or longer inputs pass to
        // xorToString unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;

    }

    // Second decoding step: XORs each character with a repeating five-value key.
    private static String xorToString(char[] chars) {
        // Each character is XORed in place with a mask picked by its index modulo 5. For example,
        // index 7 gives 7 % 5 = 2, so the mask is 63.
        for (int i = 0; i < chars.length; i++) {
            int j = i;
            char c = chars[j];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 108;
                    break;

                case 1:
                    mask = 116;
                    break;

                case 2:
                    mask = 63;
                    break;

                case 3:
                    mask = 97;
                    break;

                default:
                    mask = 96;
                    break;
            }

            chars[j] = (char) (c ^ mask);
        }
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}

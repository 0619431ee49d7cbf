/*
 * Wizard page that collects a file path, two text values and a password, and turns them into
 * candidate importers for certificates and for public keys. The browse button opens a file chooser
 * filtered to a fixed set of extensions and puts the chosen path into fileField. isCorrect checks
 * two fields and, on failure, shows a notification and focuses the field that failed. Every getter
 * reads the current field contents, so importers reflect the fields as they are when called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;
import com.elrorio.util.resources.StringResource;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateImportPanel extends AbstractWizardPanel {

    public static final String descriptionKey = xorToString(xorChars(""));
    public static final String fileFilterKey = xorToString(xorChars(""));

    private static final String fileLabelKey = xorToString(xorChars(""));
    private static final String passwordLabelKey = xorToString(xorChars(""));
    private static final String aliasLabelKey = xorToString(xorChars(""));
    private static final String keyLabelKey = xorToString(xorChars(""));
    private static final String dialogTitleKey = xorToString(xorChars(""));
    private static final String errorTitleKey = xorToString(xorChars(""));
    private static final String fileEmptyMessageKey = xorToString(xorChars(""));
    private static final String nameEmptyMessageKey = xorToString(xorChars(""));
    private static final String chooserTitleKey = xorToString(xorChars(""));
    private static final String filterDescriptionKey = xorToString(xorChars(""));

    /**
     * Extensions handed to the chooser's SimpleFileFilter.
     */
    private static final String[] certificateExtensions = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };
    /**
     * Names passed to the JCE importers: index 2 goes to the first one, and indexes 1 and 0 go to
     * the second.
     */
    private static final String certificateNames[] = new String[] {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
    };

    private static final int FIELD_WIDTH = 20;

    /**
     * On screen this label sits beside aliasField, and passwordLabel sits beside fileField;
     * layoutFields fixes the pairing.
     */
    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField aliasField = new JTextField(FIELD_WIDTH);
    private final JLabel passwordLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(FIELD_WIDTH);
    /**
     * Instance initializers run after the superclass constructor, so context is already available
     * here. The chooser is created once per panel. fileField must be declared above this line,
     * because the action is given that field.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(
            new StringResource(context, dialogTitleKey).toString(),
            (char)0, createFileChooser(), fileField));
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasInputField = new JTextField(FIELD_WIDTH);
    private final JLabel keyLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(FIELD_WIDTH);

    public CertificateImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutFields();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    /**
     * Returns four importers in a fixed order, all on the same file: two JCE importers that use
     * the key alias and the password, then a raw one and a PEM one. getPassword is called
     * separately for each JCE importer, so each one gets its own char array.
     */
    public CertificateImporter[] getCertificateImporters() {
        File file = new File(fileField.getText());
        CertificateImporter jceFile = new JCECertificateFile(certificateNames[2], file, aliasInputField.getText());
        ((JCECertificateFile)jceFile).setPassword(passwordField.getPassword());

        CertificateImporter jceKeyFile = new JCECertificateFile(certificateNames[1], certificateNames[0],
                file, aliasInputField.getText());
        ((JCECertificateFile)jceKeyFile).setPassword(passwordField.getPassword());
        
        CertificateImporter rawFile = new RawCertificateFile(file);
        CertificateImporter pemFile = new PEMCertificateFile(file);
        return new CertificateImporter[] { jceFile, jceKeyFile, rawFile, pemFile };
    }

    /**
     * Five public key importers over the same file, returned in a fixed order.
     */
    public PublicKeyImporter[] getPublicKeyImporters() {
        File file = new File(fileField.getText());
        return new PublicKeyImporter[]{
                new X509PublicKeyFile(file),
                new PEMPublicKeyFile(file),
                new PuttyPublicKeyFile(file),
                new SshPublicKeyFile(file),
                new PgpPublicKeyStore(file, "", null),
        };
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public String getKeyAlias() {
        return aliasInputField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * aliasField is checked before fileField, so when both are empty the message and focus go to
     * aliasField.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(aliasField, fileEmptyMessageKey);
            UIAssert.notEmpty(fileField, nameEmptyMessageKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Sets a localized title and a filter whose description is localized and whose extensions come
     * from certificateExtensions.
     */
    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        result.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(),
                certificateExtensions));
        return result;
    }

    private void initLabels() {
        fileLabel.setText(new StringResource(context, fileLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        keyLabel.setText(new StringResource(context, keyLabelKey).toString());
        // Registers the page's localized description with the wizard's tab pane.
        tabPane.addContentLabel(new StringResource(context, descriptionKey).toString(),
                new StringResource(context, fileFilterKey).toString());
    }

    /**
     * Rows appear in the order they are added, and finish is called after the last row.
     */
    private void layoutFields() {
        StandardPanel panel = (StandardPanel)contentPanel;
        panel.addTextField(fileLabel, aliasField);
        panel.addTextField(passwordLabel, fileField, browseButton);
        panel.addTextField(aliasLabel, aliasInputField);
        panel.addTextField(keyLabel, passwordField);
        panel.finish();
    }
    
    /**
     * Returns the characters of str; when the input is a single character, that character is XORed
     * with a fixed value.
     */
    private static char[] xorChars(String str){
      char[] arr = str.toCharArray();
      if(arr.length == 1)
        arr[0] ^= 66;
      return arr;
    }
    
    /**
     * XORs each character in place with one of five fixed values, chosen by index mod 5, and then
     * interns the resulting string.
     */
    private static String xorToString(char[] arr){
      int lim = arr.length;
      for(int i = 0; i < lim; i++)
        arr[i] ^= i % 5 == 0 ? 79 : i % 5 == 1 ? 102 : i % 5 == 2 ? 58 : i % 5 == 3 ? 125 : 66;
      return new String(arr).intern();
    }
}

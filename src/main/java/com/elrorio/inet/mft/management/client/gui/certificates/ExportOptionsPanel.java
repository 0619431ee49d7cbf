/*
 * Wizard page that collects where, and in which format, to export a certificate and/or a public
 * key. Each section pairs a check box with a file field, a browse button and format radio buttons.
 * The certificate section is added only in certificate mode. getCertificateExporter and
 * getPublicKeyExporter turn the current choices into exporter objects, returning null for an
 * unchecked section. isCorrect checks the entries and reports the first problem it finds. Resource
 * keys are set by the static block, and further texts come from the positional strings array.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyStore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;
import com.elrorio.util.resources.StringResource;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExportOptionsPanel extends AbstractWizardPanel {

    private static final String headingKey;
    private static final String descriptionKey;
    private static final String certificateCheckKey;
    private static final String certificateFormatLabelKey;
    private static final String certificateChooserTitleKey;
    private static final String certificateBrowseKey;
    private static final String publicKeyCheckKey;
    private static final String publicKeyFormatLabelKey;
    private static final String publicKeyChooserTitleKey;
    private static final String publicKeyBrowseKey;
    private static final String errorTitle;
    private static final String certificateRequiredMessage;
    private static final String publicKeyRequiredMessage;
    private static final String sameFileMessage;
    /**
     * Width of both file fields, in text columns.
     */
    private static final int textColumns = 20;

    static {
        certificateFormatLabelKey = xorDecode(xorChars(""));
        publicKeyRequiredMessage = xorDecode(xorChars(""));
        certificateBrowseKey = xorDecode(xorChars(""));
        certificateChooserTitleKey = xorDecode(xorChars(""));
        certificateCheckKey = xorDecode(xorChars(""));
        publicKeyBrowseKey = xorDecode(xorChars(""));
        descriptionKey = xorDecode(xorChars(""));
        errorTitle = xorDecode(xorChars(""));
        headingKey = xorDecode(xorChars(""));
        publicKeyFormatLabelKey = xorDecode(xorChars(""));
        publicKeyCheckKey = xorDecode(xorChars(""));
        publicKeyChooserTitleKey = xorDecode(xorChars(""));
        sameFileMessage = xorDecode(xorChars(""));
        certificateRequiredMessage = xorDecode(xorChars(""));
    }

    /**
     * When false, the certificate section is never added and its check box stays unselected.
     * getCertificateExporter then always returns null, and isCorrect skips the certificate checks.
     */
    private final boolean certificateMode;
    private final JCheckBox certificateCheck;
    private final JTextField certificateFileField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawButton;
    private final JRadioButton pemButton;
    private final JRadioButton jceWithTypeButton;
    private final JRadioButton jceButton;
    private final JCheckBox publicKeyCheck;
    private final JTextField publicKeyFileField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509Button;
    private final JRadioButton pemPublicButton;
    private final JRadioButton puttyButton;
    private final JRadioButton sshButton;
    private final JRadioButton pgpButton;

    public ExportOptionsPanel(EventContext context, boolean certificateMode) {
        super(context, new StandardPanel());

        this.certificateMode = certificateMode;
        certificateCheck = new JCheckBox();
        certificateFileField = new JTextField(textColumns);
        // The browse action is given both the chooser and the text field it belongs to.
        certificateBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context,
                certificateBrowseKey).toString(), '\000', createCertificateChooser(), certificateFileField));
        certificateFormatLabel = new JLabel();
        rawButton = new JRadioButton();
        pemButton = new JRadioButton();
        jceWithTypeButton = new JRadioButton();
        jceButton = new JRadioButton();
        publicKeyCheck = new JCheckBox();
        publicKeyFileField = new JTextField(textColumns);
        publicKeyBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context,
                publicKeyBrowseKey).toString(), '\000', createPublicKeyChooser(), publicKeyFileField));
        publicKeyFormatLabel = new JLabel();
        x509Button = new JRadioButton();
        pemPublicButton = new JRadioButton();
        puttyButton = new JRadioButton();
        sshButton = new JRadioButton();
        pgpButton = new JRadioButton();

        // Both calls use the component fields, so they must run after every field above is
        // assigned.
        initLabels();
        layoutPanel();
    }

    /**
     * The raw field text is returned as typed; it may be empty or relative unless isCorrect has
     * passed.
     */
    public String getCertificateFile() {
        return certificateFileField.getText();
    }

    public String getPublicKeyFile() {
        return publicKeyFileField.getText();
    }

    /**
     * Returns null when the certificate section is unchecked. Otherwise the selected radio button
     * picks the format, and the plain JCE format is the fallback when raw, PEM and JCE-with-type
     * are all unselected. Example: with PEM selected and the text "out.pem", the result is a
     * PEMCertificateFile for out.pem.
     */
    public CertificateExporter getCertificateExporter() {
        if (!certificateCheck.isSelected()) {
            return null;
        }

        // A relative path here is resolved by File against the working directory.
        File file = new File(certificateFileField.getText());

        if (rawButton.isSelected()) {
            return new RawCertificateFile(file);
        } else if (pemButton.isSelected()) {
            return new PEMCertificateFile(file);
        } else if (jceWithTypeButton.isSelected()) {
            // The two JCE variants differ only by the extra strings[1] argument; the strings
            // indices are positional and must stay in step with the array below.
            return new JCECertificateFile(strings[3], strings[1], file, strings[0]);
        } else {
            return new JCECertificateFile(strings[2], file, strings[0]);
        }
    }

    /**
     * alias and privateKey are used only by the PGP branch; every other format writes just the
     * file.
     */
    public PublicKeyExporter getPublicKeyExporter(String alias, PrivateKey privateKey) {
        if (!publicKeyCheck.isSelected()) {
            return null;
        } else {
            File file = new File(publicKeyFileField.getText());

            if (x509Button.isSelected()) {
                return new X509PublicKeyFile(file);
            } else if (pemPublicButton.isSelected()) {
                return new PEMPublicKeyFile(file);
            } else if (puttyButton.isSelected()) {
                return new PuttyPublicKeyFile(file);
            } else if (sshButton.isSelected()) {
                return new SshPublicKeyFile(file);
            } else if (pgpButton.isSelected()) {
                return new PgpPublicKeyStore(file, alias, privateKey);
            } else {
                // Reached when the section is checked but none of the five format buttons is
                // selected.
                throw new IllegalStateException(strings[5]);
            }
        }
    }

    /**
     * Checks run in order, and the first failing UIAssert throws VerificationException. That
     * exception becomes a notification with the error title, focus moves to the component it
     * names, and the method returns false. Example: with both sections checked and "a.pem" in both
     * fields, the absolute paths match, so sameFileMessage is shown and focus goes to the
     * certificate field.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheck.isSelected()) {
                UIAssert.notEmpty(certificateFileField, certificateRequiredMessage);
            }

            if (publicKeyCheck.isSelected()) {
                UIAssert.notEmpty(publicKeyFileField, publicKeyRequiredMessage);
            }

            if (certificateCheck.isSelected() && publicKeyCheck.isSelected()) {
                // Compares the absolute path strings as File builds them, without resolving links
                // or dot segments.
                UIAssert.isTrue(!(new File(certificateFileField.getText())).getAbsolutePath()
                        .equals((new File(publicKeyFileField.getText())).getAbsolutePath()), certificateFileField,
                        sameFileMessage);
            }

            return true;
        } catch (VerificationException e) {
            (new Notification(context, errorTitle, e.getMessage())).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * Mode 0 is JFileChooser.FILES_ONLY. The approve button text comes from strings[4], which the
     * public key chooser shares.
     */
    private JFileChooser createCertificateChooser() {
        JFileChooser chooser = new JFileChooser();

        chooser.setDialogTitle((new StringResource(context, certificateChooserTitleKey)).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText((new StringResource(context, strings[4])).toString());
        return chooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser chooser = new JFileChooser();

        chooser.setDialogTitle((new StringResource(context, publicKeyChooserTitleKey)).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText((new StringResource(context, strings[4])).toString());
        return chooser;
    }

    /**
     * Radio labels come from strings directly, not through StringResource. The raw and X.509
     * buttons share strings[6], and both PEM buttons share strings[9].
     */
    private void initLabels() {
        tabPane.addContentLabel((new StringResource(context, headingKey)).toString(),
                (new StringResource(context, descriptionKey)).toString());
        certificateCheck.setText((new StringResource(context, certificateCheckKey)).toString());
        certificateFormatLabel.setText((new StringResource(context, certificateFormatLabelKey)).toString());
        rawButton.setText(strings[6]);
        pemButton.setText(strings[9]);
        jceWithTypeButton.setText(strings[8]);
        jceButton.setText(strings[10]);
        publicKeyCheck.setText((new StringResource(context, publicKeyCheckKey)).toString());
        publicKeyFormatLabel.setText((new StringResource(context, publicKeyFormatLabelKey)).toString());
        x509Button.setText(strings[6]);
        pemPublicButton.setText(strings[9]);
        puttyButton.setText(strings[7]);
        sshButton.setText(strings[11]);
        pgpButton.setText(strings[12]);
    }

    private void layoutPanel() {
        // The cast relies on contentPanel being the StandardPanel passed to super in the
        // constructor.
        StandardPanel panel = (StandardPanel) contentPanel;

        if (certificateMode) {
            panel.addCheckBox(certificateCheck, certificateFileField, certificateBrowseButton);
            // FlowLayout alignment 0 is LEFT, with a 5-pixel horizontal gap and no vertical gap.
            JPanel pane = new JPanel(new FlowLayout(0, 5, 0));

            pane.add(rawButton);
            pane.add(pemButton);
            pane.add(jceWithTypeButton);
            pane.add(jceButton);
            panel.addComponent(certificateFormatLabel, pane);
            // The controller is created only for its effect on the check box and the listed
            // components; no reference to it is kept.
            new EnablingController(certificateCheck, new JComponent[]{certificateFileField, certificateBrowseButton,
                    rawButton, pemButton, jceWithTypeButton, jceButton});
            certificateCheck.setSelected(true);

            // The button group makes the four certificate formats mutually exclusive. Preselecting
            // raw means getCertificateExporter starts with a definite choice.
            ButtonGroup buttonGroup = new ButtonGroup();

            buttonGroup.add(rawButton);
            buttonGroup.add(pemButton);
            buttonGroup.add(jceWithTypeButton);
            buttonGroup.add(jceButton);
            rawButton.setSelected(true);
        }

        panel.addCheckBox(publicKeyCheck, publicKeyFileField, publicKeyBrowseButton);

        JPanel pane = new JPanel(new FlowLayout(0, 5, 0));

        pane.add(x509Button);
        pane.add(pemPublicButton);
        pane.add(puttyButton);
        pane.add(sshButton);
        panel.addComponent(publicKeyFormatLabel, pane);
        new EnablingController(publicKeyCheck, new JComponent[]{publicKeyFileField, publicKeyBrowseButton, x509Button,
                pemPublicButton, puttyButton, sshButton, pgpButton});
        // The public key section starts checked only when there is no certificate section. In
        // certificate mode, only the certificate is selected for export by default.
        publicKeyCheck.setSelected(!certificateMode);

        ButtonGroup buttonGroup = new ButtonGroup();

        buttonGroup.add(x509Button);
        buttonGroup.add(pemPublicButton);
        buttonGroup.add(puttyButton);
        buttonGroup.add(sshButton);
        // X.509 is preselected so that, by default, getPublicKeyExporter has a format to return.
        x509Button.setSelected(true);
        // Called once, after every row has been added.
        panel.finish();
    }

    /**
     * Turns the text into a char array; for a single-character text, that character is first XORed
     * with 9.
     */
    final private static char[] xorChars(String s) {
        char[] myBuffer = s.toCharArray();
        if (myBuffer.length == 1) {
            myBuffer[0] ^= 9;
        }
        return myBuffer;
    }

    // Decodes a string XORed with a rotating five-value key.
    final private static String xorDecode(char[] s) {
        int length = s.length;
        char[] myBuffer = s;

        // The key repeats every five positions; for example, index 3 and index 8 both use key 107.
        for (int i = 0, end = length; i < end; i++) {
            char ch = myBuffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 9;
            }
            myBuffer[i] = (char) (ch ^ key);
        }

        return new String(myBuffer).intern();
    }

    /**
     * This initializer runs after the static block because it comes later in the text. That order
     * is fine, since only instance code reads the array, and instance code runs after class
     * initialization.
     */
    private static final String[] strings = new String[]{xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))};

}

/*
 * A wizard page where the user chooses whether to export a certificate, a public key or both,
 * picking a target file and a format for each. The constructor creates every widget, then
 * initLabels sets their texts and layoutComponents arranges them. The certificate section is laid
 * out only when showCertificate is true; otherwise only the public-key section appears, and it
 * starts selected. isCorrect checks the chosen paths, and the two create methods read the same
 * widgets to build exporter objects, returning null for a section whose checkbox is cleared.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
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

class KeyExportPanel2 extends AbstractWizardPanel {
    private static final String dialogTitleKey = xorToString(xorChars(""));
    private static final String dialogMessageKey = xorToString(xorChars(""));
    private static final String useCertificateLabelKey = xorToString(xorChars(""));
    private static final String certificateFormatLabelKey = xorToString(xorChars(""));
    private static final String certificateChooserTitleKey = xorToString(xorChars(""));
    private static final String browseButtonLabelKey = xorToString(xorChars(""));
    private static final String publicKeyLabelKey = xorToString(xorChars(""));
    private static final String publicKeyFormatLabelKey = xorToString(xorChars(""));
    private static final String publicKeyChooserTitleKey = xorToString(xorChars(""));
    private static final String browsePublicKeyLabelKey = xorToString(xorChars(""));
    private static final String errorTitleKey = xorToString(xorChars(""));
    private static final String certificateRequiredKey = xorToString(xorChars(""));
    private static final String publicKeyRequiredKey = xorToString(xorChars(""));
    private static final String differentFilesKey = xorToString(xorChars(""));
    /**
     * Preferred width, in columns, of both path fields.
     */
    private static final int textFieldColumns = 20;

    /**
     * Fixed at construction. When false, the certificate widgets still exist but are never added
     * to the panel, and the certificate checkbox stays unselected, so createCertificateExporter
     * returns null.
     */
    private final boolean showCertificateSection;
    private final JCheckBox certificateCheckBox;
    private final JTextField certificateFileField;
    private final JButton browseCertificateButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawFormatButton;
    private final JRadioButton pemFormatButton;
    private final JRadioButton otherFormatButton;
    private final JRadioButton jceFormatButton;

    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyFileField;
    private final JButton browsePublicKeyButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509FormatButton;
    private final JRadioButton pemPublicKeyButton;
    private final JRadioButton puttyFormatButton;
    private final JRadioButton sshFormatButton;

    private static final String[] labels;

    static {
        // Twelve strings, looked up by index, used as format button texts, exporter constructor
        // arguments, the approve-button resource key and an exception message.
        labels = new String[12];
        labels[0] = xorToString(xorChars(""));
        labels[1] = xorToString(xorChars(""));
        labels[2] = xorToString(xorChars(""));
        labels[3] = xorToString(xorChars(""));
        labels[4] = xorToString(xorChars(""));
        labels[5] = xorToString(xorChars(""));
        labels[6] = xorToString(xorChars(""));
        labels[7] = xorToString(xorChars(""));
        labels[8] = xorToString(xorChars(""));
        labels[9] = xorToString(xorChars(""));
        labels[10] = xorToString(xorChars(""));
        labels[11] = xorToString(xorChars(""));
    }

    /**
     * All widgets must exist before initLabels and layoutComponents run, because both read them.
     * Each browse button is given its own file chooser and the text field that is meant to receive
     * the chosen path.
     */
    public KeyExportPanel2(EventContext context, boolean showCertificate) {
        super(context, new StandardPanel());
        int i = KeyStorePanel.loopBreakFlag;

        showCertificateSection = showCertificate;

        certificateCheckBox = new JCheckBox();
        certificateFileField = new JTextField(textFieldColumns);
        browseCertificateButton = new JButton(new FileChooserAction(new StringResource(this.context, browseButtonLabelKey).toString(),
                '\0',
                createCertificateChooser(),
                certificateFileField));
        certificateFormatLabel = new JLabel();
        rawFormatButton = new JRadioButton();
        pemFormatButton = new JRadioButton();
        otherFormatButton = new JRadioButton();
        jceFormatButton = new JRadioButton();

        publicKeyCheckBox = new JCheckBox();
        publicKeyFileField = new JTextField(textFieldColumns);
        browsePublicKeyButton = new JButton(new FileChooserAction(new StringResource(this.context, browsePublicKeyLabelKey).toString(),
                '\0',
                createPublicKeyChooser(),
                publicKeyFileField));
        publicKeyFormatLabel = new JLabel();
        x509FormatButton = new JRadioButton();
        pemPublicKeyButton = new JRadioButton();
        puttyFormatButton = new JRadioButton();
        sshFormatButton = new JRadioButton();

        initLabels();
        layoutComponents();

        if (Event.handledCount != 0) {
            i++;
            KeyStorePanel.loopBreakFlag = i;
        }
    }

    /**
     * Returns the field text as typed, even when the certificate checkbox is cleared or the
     * section is hidden.
     */
    public String getCertificatePath() {
        return certificateFileField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyFileField.getText();
    }

    /**
     * The File is built from the raw field text without any check here, since emptiness is
     * rejected in isCorrect. Raw and PEM map to their own file types. The jce button, and every
     * other case including the other button, produce a JCECertificateFile, differing only in the
     * constructor arguments taken from labels.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheckBox.isSelected()) {
            return null;
        }

        File certificateFile = new File(certificateFileField.getText());

        if (rawFormatButton.isSelected()) {
            return new RawCertificateFile(certificateFile);
        }

        if (pemFormatButton.isSelected()) {
            return new PEMCertificateFile(certificateFile);
        }

        if (jceFormatButton.isSelected()) {
            return new JCECertificateFile(labels[4], labels[3], certificateFile, labels[2]);
        }

        return new JCECertificateFile(labels[1], certificateFile, labels[2]);
    }

    /**
     * Each of the four format buttons maps to its own file type. The button group keeps one
     * selected after layoutComponents picks x509, so the exception is reached only if the
     * selection is cleared by code.
     */
    public PublicKeyExporter createPublicKeyExporter(String protocolName, PrivateKey privateKey) {
        if (!publicKeyCheckBox.isSelected()) {
            return null;
        }

        File publicKeyFile = new File(publicKeyFileField.getText());

        if (x509FormatButton.isSelected()) {
            return new X509PublicKeyFile(publicKeyFile);
        }

        if (pemPublicKeyButton.isSelected()) {
            return new PEMPublicKeyFile(publicKeyFile);
        }

        if (puttyFormatButton.isSelected()) {
            return new PuttyPublicKeyFile(publicKeyFile);
        }

        if (sshFormatButton.isSelected()) {
            return new SshPublicKeyFile(publicKeyFile);
        }
        throw new IllegalStateException(labels[5]);
    }

    /**
     * Checks run in order: each selected section needs a non-empty path, and when both are
     * selected their absolute paths must differ. For example, both fields set to keys.pem resolve
     * to the same absolute path and fail. The first failure shows a notification and moves focus
     * to the component carried by the exception.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) {
                UIAssert.notEmpty(certificateFileField, certificateRequiredKey);
            }

            if (publicKeyCheckBox.isSelected()) {
                UIAssert.notEmpty(publicKeyFileField, publicKeyRequiredKey);
            }

            if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                File certFile = new File(certificateFileField.getText());
                File pubKeyFile = new File(publicKeyFileField.getText());
                UIAssert.isTrue(!certFile.getAbsolutePath().equals(pubKeyFile.getAbsolutePath()),
                        certificateFileField,
                        differentFilesKey);
            }
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Limited to files only. The approve-button text comes from the resource key in labels[0],
     * which the public-key chooser shares.
     */
    private JFileChooser createCertificateChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, certificateChooserTitleKey).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(context, labels[0]).toString());
        return chooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, publicKeyChooserTitleKey).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(context, labels[0]).toString());
        return chooser;
    }

    /**
     * The format button texts come directly from labels rather than from string resources. The raw
     * and x509 buttons share labels[7], and the two PEM buttons share labels[11].
     */
    private void initLabels() {
        tabPane.addContentLabel(new StringResource(context, dialogTitleKey).toString(),
                new StringResource(context, dialogMessageKey).toString());

        certificateCheckBox.setText(new StringResource(context, useCertificateLabelKey).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatLabelKey).toString());
        rawFormatButton.setText(labels[7]);
        pemFormatButton.setText(labels[11]);
        jceFormatButton.setText(labels[6]);
        otherFormatButton.setText(labels[9]);

        publicKeyCheckBox.setText(new StringResource(context, publicKeyLabelKey).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatLabelKey).toString());
        x509FormatButton.setText(labels[7]);
        pemPublicKeyButton.setText(labels[11]);
        puttyFormatButton.setText(labels[8]);
        sshFormatButton.setText(labels[10]);
    }

    /**
     * Each section gets an EnablingController tying its checkbox to its path field, browse button
     * and format buttons. It also gets a ButtonGroup that makes the format buttons mutually
     * exclusive, with a default format selected.
     */
    private void layoutComponents() {
        StandardPanel standardPanel = (StandardPanel) contentPanel;

        if (showCertificateSection) {
            standardPanel.addCheckBox(certificateCheckBox, certificateFileField, browseCertificateButton);

            JPanel certFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            certFormatPanel.add(rawFormatButton);
            certFormatPanel.add(pemFormatButton);
            certFormatPanel.add(jceFormatButton);
            certFormatPanel.add(otherFormatButton);

            standardPanel.addComponent(certificateFormatLabel, certFormatPanel);

            new EnablingController(certificateCheckBox,
                    new JComponent[]{certificateFileField, browseCertificateButton, rawFormatButton,
                            pemFormatButton, jceFormatButton, otherFormatButton});

            certificateCheckBox.setSelected(true);

            ButtonGroup certGroup = new ButtonGroup();
            certGroup.add(rawFormatButton);
            certGroup.add(pemFormatButton);
            certGroup.add(jceFormatButton);
            certGroup.add(otherFormatButton);
            rawFormatButton.setSelected(true);
        }

        standardPanel.addCheckBox(publicKeyCheckBox, publicKeyFileField, browsePublicKeyButton);

        JPanel pubKeyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        pubKeyFormatPanel.add(x509FormatButton);
        pubKeyFormatPanel.add(pemPublicKeyButton);
        pubKeyFormatPanel.add(puttyFormatButton);
        pubKeyFormatPanel.add(sshFormatButton);

        standardPanel.addComponent(publicKeyFormatLabel, pubKeyFormatPanel);

        new EnablingController(publicKeyCheckBox,
                new JComponent[]{publicKeyFileField, browsePublicKeyButton, x509FormatButton,
                        pemPublicKeyButton, puttyFormatButton, sshFormatButton});

        // The public-key section starts selected only when there is no certificate section, so by
        // default exactly one export is chosen.
        publicKeyCheckBox.setSelected(!showCertificateSection);

        ButtonGroup pubKeyGroup = new ButtonGroup();
        pubKeyGroup.add(x509FormatButton);
        pubKeyGroup.add(pemPublicKeyButton);
        pubKeyGroup.add(puttyFormatButton);
        pubKeyGroup.add(sshFormatButton);
        x509FormatButton.setSelected(true);

        standardPanel.finish();
    }

    /**
     * Returns the characters of str unchanged, except that a single-character input is first XORed
     * with a fixed value.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x0078;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * result.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (char) (
                    (i % 5 == 0) ? 0x0068 :
                            (i % 5 == 1) ? 0x0053 :
                                    (i % 5 == 2) ? 0x004a :
                                            (i % 5 == 3) ? 0x006e :
                                                    0x0078
            );
        }
        return new String(chars).intern();
    }
}

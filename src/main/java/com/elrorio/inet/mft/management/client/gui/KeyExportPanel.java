package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;
import com.elrorio.util.resources.StringResource;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class KeyExportPanel extends AbstractWizardPanel {

    private static final String headerTitle = xorToString(xorChars(""));
    private static final String headerMessage = xorToString(xorChars(""));
    private static final String markedLabelText = xorToString(xorChars(""));
    private static final String keyFormatLabelText = xorToString(xorChars(""));
    private static final String keyFileChooserTitle = xorToString(xorChars(""));
    private static final String keyFileButtonText = xorToString(xorChars(""));
    private static final String keyPasswordLabelText = xorToString(xorChars(""));
    private static final String confirmPasswordLabelText = xorToString(xorChars(""));
    private static final String exportCertificateCheckText = xorToString(xorChars(""));
    private static final String certificateFormatLabelText = xorToString(xorChars(""));
    private static final String certificateChooserTitle = xorToString(xorChars(""));
    private static final String certificateButtonText = xorToString(xorChars(""));
    private static final String exportPublicKeyCheckText = xorToString(xorChars(""));
    private static final String publicKeyFormatLabelText = xorToString(xorChars(""));
    private static final String publicKeyChooserTitle = xorToString(xorChars(""));
    private static final String publicKeyButtonText = xorToString(xorChars(""));
    private static final String errorTitle = xorToString(xorChars(""));
    private static final String certificatePathRequiredMessage = xorToString(xorChars(""));
    private static final String publicKeyPathRequiredMessage = xorToString(xorChars(""));
    private static final String distinctPathsMessage = xorToString(xorChars(""));

    private static final int textFieldColumns = 20;

    private final JLabel statusLabel = new MarkedLabel();
    private final JTextField keyFilePathField = new JTextField(textFieldColumns);
    private final JButton keyFileBrowseButton = new JButton(new FileChooserAction(new StringResource(context, keyFileButtonText).toString(), '\0', createKeyFileChooser(), keyFilePathField));
    private final JLabel keyPasswordLabel = new JLabel();
    private final JPasswordField keyPasswordField = new JPasswordField(textFieldColumns);
    private final JLabel confirmPasswordLabel = new JLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField(textFieldColumns);
    private final JLabel keyFormatLabel = new JLabel();
    private final JRadioButton customKeyRadio = new JRadioButton();
    private final JRadioButton pkcs8Radio = new JRadioButton();
    private final JRadioButton jceAliasRadio = new JRadioButton();
    private final JRadioButton jceRadio = new JRadioButton();
    private final JCheckBox exportCertificateCheck = new JCheckBox();
    private final JTextField certificatePathField = new JTextField(textFieldColumns);
    private final JButton certificateBrowseButton = new JButton(new FileChooserAction(new StringResource(context, certificateButtonText).toString(), '\0', createCertificateFileChooser(), certificatePathField));
    private final JLabel certificateFormatLabel = new JLabel();
    private final JRadioButton rawCertificateRadio = new JRadioButton();
    private final JRadioButton pemCertificateRadio = new JRadioButton();
    private final JRadioButton jceCertificateDefaultRadio = new JRadioButton();
    private final JRadioButton jceCertificateRadio = new JRadioButton();
    private final JCheckBox exportPublicKeyCheck = new JCheckBox();
    private final JTextField publicKeyPathField = new JTextField(textFieldColumns);
    private final JButton publicKeyBrowseButton = new JButton(new FileChooserAction(new StringResource(context, publicKeyButtonText).toString(), '\0', createPublicKeyFileChooser(), publicKeyPathField));
    private final JLabel publicKeyFormatLabel = new JLabel();
    private final JRadioButton x509Radio = new JRadioButton();
    private final JRadioButton pemPublicKeyRadio = new JRadioButton();
    private final JRadioButton puttyRadio = new JRadioButton();
    private final JRadioButton sshRadio = new JRadioButton();
    private final JRadioButton signedPublicKeyRadio = new JRadioButton();

    public KeyExportPanel(EventContext eventContext) {
        super(eventContext, new StandardPanel());

        setLabelTexts();
        layoutComponents();
    }

    public String getKeyFilePath() {
        return keyFilePathField.getText();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] certificates) {
        File file = new File(keyFilePathField.getText());
        char[] password = keyPasswordField.getPassword();
        if (customKeyRadio.isSelected()) {
            PemKeyPairStore pemKeyPairStore = new PemKeyPairStore(file);
            pemKeyPairStore.setPassword(password);
            return pemKeyPairStore;
        }
        else if (pkcs8Radio.isSelected()) {
            return new PKCS8KeyPairFile(file);
        }
        else if (jceAliasRadio.isSelected()) {
            JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(strings[13],
                                                               strings[11],
                                                               file,
                                                               strings[10]);
            jceKeyPairFile.setCertificateChain(certificates);
            jceKeyPairFile.setPassword(password);
            return jceKeyPairFile;
        }
        else {
            JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(strings[12],
                                                               file,
                                                               strings[10]);
            jceKeyPairFile.setCertificateChain(certificates);
            jceKeyPairFile.setPassword(password);
            return jceKeyPairFile;
        }
    }

    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        if (!exportCertificateCheck.isSelected()) {
            return null;
        }

        File file = new File(certificatePathField.getText());
        if (rawCertificateRadio.isSelected()) {
            return new RawCertificateFile(file);
        }
        else if (pemCertificateRadio.isSelected()) {
            return new PEMCertificateFile(file);
        }
        else if (jceCertificateRadio.isSelected()) {
            return new JCECertificateFile(strings[13],
                                          strings[11],
                                          file,
                                          strings[15]);
        }
        else {
            return new JCECertificateFile(strings[12],
                                          file,
                                          strings[15]);
        }
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    public PublicKeyExporter createPublicKeyExporter(String passphrase, PrivateKey signingKey) {
        if (!exportPublicKeyCheck.isSelected()) {
            return null;
        }

        File file = new File(publicKeyPathField.getText());
        if (x509Radio.isSelected()) {
            return new X509PublicKeyFile(file);
        }
        else if (pemPublicKeyRadio.isSelected()) {
            return new PEMPublicKeyFile(file);
        }
        else if (puttyRadio.isSelected()) {
            return new PuttyPublicKeyFile(file);
        }
        else if (sshRadio.isSelected()) {
            return new SshPublicKeyFile(file);
        }
        else if (signedPublicKeyRadio.isSelected()) {
            return new PgpPublicKeyStore(file, passphrase, signingKey);
        }
        else {
            throw new IllegalStateException(strings[14]);
        }
    }

    public boolean isCorrect() {
        try {
            if (exportCertificateCheck.isSelected()) {
                UIAssert.notEmpty(certificatePathField,
                                  certificatePathRequiredMessage);
            }
            if (exportPublicKeyCheck.isSelected()) {
                UIAssert.notEmpty(publicKeyPathField,
                                  publicKeyPathRequiredMessage);
            }
            if (exportCertificateCheck.isSelected()) {
                UIAssert.isTrue(!new File(keyFilePathField.getText()).getAbsolutePath().equals(new File(certificatePathField.getText()).getAbsolutePath()),
                                certificatePathField,
                                distinctPathsMessage);
            }
            if (exportPublicKeyCheck.isSelected()) {
                UIAssert.isTrue(!new File(keyFilePathField.getText()).getAbsolutePath().equals(new File(publicKeyPathField.getText()).getAbsolutePath()),
                                certificatePathField,
                                distinctPathsMessage);
            }
            if (exportCertificateCheck.isSelected() && exportPublicKeyCheck.isSelected()) {
                UIAssert.isTrue(!new File(certificatePathField.getText()).getAbsolutePath().equals(new File(publicKeyPathField.getText()).getAbsolutePath()),
                                certificatePathField,
                                distinctPathsMessage);
            }
            UIAssert.isTrue(Arrays.equals(keyPasswordField.getPassword(), confirmPasswordField.getPassword()), keyPasswordField, strings[16]);
            return true;
        }
        catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[0];
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, keyFileChooserTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return fileChooser;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, publicKeyChooserTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return fileChooser;
    }

    private void setLabelTexts() {
        tabPane.addContentLabel(new StringResource(context, headerTitle).toString(), new StringResource(context, headerMessage).toString());

        statusLabel.setText(new StringResource(context, markedLabelText).toString());
        keyFormatLabel.setText(new StringResource(context, keyFormatLabelText).toString());
        customKeyRadio.setText(strings[8]);
        pkcs8Radio.setText(strings[6]);
        jceAliasRadio.setText(strings[5]);
        jceRadio.setText(strings[4]);
        keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelText).toString());
        confirmPasswordLabel.setText(new StringResource(context, confirmPasswordLabelText).toString());
        exportCertificateCheck.setText(new StringResource(context, exportCertificateCheckText).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatLabelText).toString());
        rawCertificateRadio.setText(strings[9]);
        pemCertificateRadio.setText(strings[8]);
        jceCertificateRadio.setText(strings[5]);
        jceCertificateDefaultRadio.setText(strings[4]);
        exportPublicKeyCheck.setText(new StringResource(context, exportPublicKeyCheckText).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatLabelText).toString());
        x509Radio.setText(strings[9]);
        pemPublicKeyRadio.setText(strings[8]);
        puttyRadio.setText(strings[7]);
        sshRadio.setText(strings[3]);
        signedPublicKeyRadio.setText(strings[2]);
    }

    private void layoutComponents() {
        StandardPanel standardPanel = (StandardPanel)contentPanel;

        standardPanel.addTextField(statusLabel, keyFilePathField, keyFileBrowseButton);

        JPanel keyRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        keyRadioPanel.add(customKeyRadio);
        keyRadioPanel.add(pkcs8Radio);
        keyRadioPanel.add(jceAliasRadio);
        keyRadioPanel.add(jceRadio);
        standardPanel.addComponent(keyFormatLabel, keyRadioPanel);

        standardPanel.addTextField(keyPasswordLabel, keyPasswordField);
        standardPanel.addTextField(confirmPasswordLabel, confirmPasswordField);

        ButtonGroup keyButtonGroup = new ButtonGroup();
        keyButtonGroup.add(customKeyRadio);
        keyButtonGroup.add(pkcs8Radio);
        keyButtonGroup.add(jceAliasRadio);
        keyButtonGroup.add(jceRadio);
        customKeyRadio.setSelected(true);

        standardPanel.addCheckBox(exportCertificateCheck, certificatePathField, certificateBrowseButton);

        JPanel certificateRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        certificateRadioPanel.add(rawCertificateRadio);
        certificateRadioPanel.add(pemCertificateRadio);
        certificateRadioPanel.add(jceCertificateRadio);
        certificateRadioPanel.add(jceCertificateDefaultRadio);
        standardPanel.addComponent(certificateFormatLabel, certificateRadioPanel);

        new EnablingController(exportCertificateCheck, new JComponent[]{
            certificatePathField,
            certificateBrowseButton,
            rawCertificateRadio,
            pemCertificateRadio,
            jceCertificateRadio,
            jceCertificateDefaultRadio});
        exportCertificateCheck.setSelected(true);

        ButtonGroup certificateButtonGroup = new ButtonGroup();
        certificateButtonGroup.add(rawCertificateRadio);
        certificateButtonGroup.add(pemCertificateRadio);
        certificateButtonGroup.add(jceCertificateRadio);
        certificateButtonGroup.add(jceCertificateDefaultRadio);
        rawCertificateRadio.setSelected(true);

        standardPanel.addCheckBox(exportPublicKeyCheck, publicKeyPathField, publicKeyBrowseButton);

        JPanel publicKeyRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyRadioPanel.add(x509Radio);
        publicKeyRadioPanel.add(pemPublicKeyRadio);
        publicKeyRadioPanel.add(puttyRadio);
        publicKeyRadioPanel.add(sshRadio);
        publicKeyRadioPanel.add(signedPublicKeyRadio);
        standardPanel.addComponent(publicKeyFormatLabel, publicKeyRadioPanel);

        new EnablingController(exportPublicKeyCheck, new JComponent[]{
            publicKeyPathField,
            publicKeyBrowseButton,
            x509Radio,
            pemPublicKeyRadio,
            puttyRadio,
            sshRadio,
            signedPublicKeyRadio});

        ButtonGroup publicKeyButtonGroup = new ButtonGroup();
        publicKeyButtonGroup.add(x509Radio);
        publicKeyButtonGroup.add(pemPublicKeyRadio);
        publicKeyButtonGroup.add(puttyRadio);
        publicKeyButtonGroup.add(sshRadio);
        publicKeyButtonGroup.add(signedPublicKeyRadio);
        x509Radio.setSelected(true);

        standardPanel.finish();
    }

    // First step of decoding an obfuscated string literal
    private static char[] xorChars(String str) {
        char[] source = str.toCharArray();
        if (source.length == 1) {
            source[0] ^= '\u0002';
        }
        return source;
    }

    // Second step: XORs each char with a 5-char repeating key
    private static String xorToString(char[] encoded) {
        for (int i = 0, s = encoded.length; i < s; i++) {
            int key;
            switch (i % 5) {
                case 0:key = 'n';break;
                case 1:key = 0x1b;break;
                case 2:key = 'Z';break;
                case 3:key = '|';break;
                default:key = 2;break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }

    private static final String[] strings = new String[]{
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),};

}

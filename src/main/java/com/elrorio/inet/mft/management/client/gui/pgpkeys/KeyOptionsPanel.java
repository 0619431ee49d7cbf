package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyOptionsPanel extends AbstractWizardPanel {
    private static final String[] extensions;
    private final boolean required;
    private final JCheckBox keyFileCheckBox;
    private final JTextField keyFileField;
    private final JButton keyFileButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyField;
    private final JButton publicKeyButton;
    private static final String[] strings = {xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")),
            xor(xor("")), xor(xor("")),
            xor(xor("")), xor(xor("")), xor(xor(""))};

    static {
        extensions = new String[]{strings[17], xor(xor(""))};
    }

    public KeyOptionsPanel(EventContext eventContext, boolean required) {
        super(eventContext, new JPanel());
        boolean flag = KeyRingPanel.dirty;
        this.required = required;
        this.keyFileCheckBox = new JCheckBox();
        this.keyFileField = new JTextField(15);
        this.keyFileButton = new JButton(new FileChooserAction(new StringResource(this.context, strings[10]).toString(), '\u0000', this.createKeyFileChooser(), this.keyFileField));
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(15);
        this.publicKeyCheckBox = new JCheckBox();
        this.publicKeyField = new JTextField(15);
        this.publicKeyButton = new JButton(new FileChooserAction(new StringResource(this.context, strings[10]).toString(), '\u0000', this.createPublicKeyChooser(), this.publicKeyField));
        this.initTexts();
        this.layoutComponents();
        if (flag) {
            Event.handledCount = Event.handledCount + 1;
        }
    }

    public String getKeyFilePath() {
        return this.keyFileCheckBox.isSelected() ? this.appendExtension(this.keyFileField.getText()) : null;
    }

    public char[] getPassword() {
        return this.passwordField.getPassword();
    }

    public String getPublicKeyPath() {
        return this.publicKeyCheckBox.isSelected() ? this.appendExtension(this.publicKeyField.getText()) : null;
    }

    public boolean isCorrect() {
        try {
            if (this.required && this.keyFileCheckBox.isSelected()) {
                UIAssert.isTrue(this.keyFileField.getText().trim().length() > 0 || this.publicKeyField.getText().trim().length() > 0, this.keyFileField, strings[12]);
                if (!KeyRingPanel.dirty) {
                    return true;
                }
            }
            if (this.publicKeyCheckBox.isSelected()) {
                UIAssert.notEmpty(this.publicKeyField, strings[12]);
            }
            return true;
        }
        catch (VerificationException verificationException) {
            new Notification(this.context, strings[11], verificationException.getMessage()).show();
            verificationException.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(new StringResource(this.context, strings[4]).toString());
        jFileChooser.setFileFilter(new SimpleFileFilter(new StringResource(this.context, strings[3]).toString(), extensions));
        jFileChooser.setApproveButtonText(new StringResource(this.context, strings[0]).toString());
        return jFileChooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(new StringResource(this.context, strings[1]).toString());
        jFileChooser.setFileFilter(new SimpleFileFilter(new StringResource(this.context, strings[2]).toString(), extensions));
        jFileChooser.setApproveButtonText(new StringResource(this.context, strings[0]).toString());
        return jFileChooser;
    }

    private String appendExtension(String path) {
        String result = path;
        if (path.length() != 0) {
            result = path.endsWith(strings[17]) ? path : new StringBuffer().append(path).append(strings[17]).toString();
        }
        return result;
    }

    private void initTexts() {
        tabPane.addContentLabel(new StringResource(this.context, strings[8]).toString(), new StringResource(this.context, strings[7]).toString());
        this.keyFileCheckBox.setText(new StringResource(this.context, strings[9]).toString());
        this.passwordLabel.setText(new StringResource(this.context, strings[6]).toString());
        this.publicKeyCheckBox.setText(new StringResource(this.context, strings[5]).toString());
    }

    private void layoutComponents() {
        this.contentPanel.setLayout(new MigLayout("", strings[14], strings[13]));
        if (this.required) {
            this.contentPanel.add(this.keyFileCheckBox);
            this.contentPanel.add(this.keyFileField, strings[16]);
            this.contentPanel.add(this.keyFileButton, strings[15]);
            this.contentPanel.add(this.passwordLabel);
            this.contentPanel.add(this.passwordField, strings[15]);
            new EnablingController(this.keyFileCheckBox, new JComponent[]{this.keyFileField, this.keyFileButton});
            this.keyFileCheckBox.setSelected(true);
        }
        this.contentPanel.add(this.publicKeyCheckBox);
        this.contentPanel.add(this.publicKeyField, strings[16]);
        this.contentPanel.add(this.publicKeyButton);
        new EnablingController(this.publicKeyCheckBox, new JComponent[]{this.publicKeyField, this.publicKeyButton});
        this.publicKeyCheckBox.setSelected(true);
    }

    private static char[] xor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x63);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xor(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

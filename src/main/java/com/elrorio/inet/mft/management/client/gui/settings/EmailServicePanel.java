/*
 * Builds a Swing form for editing an EmailServiceConfiguration and converts between the form and
 * that object. Construction runs in a fixed order: field initializers build the widgets, including
 * alias combos filled from KeyStoreOptions, then applyLabels sets the texts, layoutComponents
 * disables any alias check box with no aliases and places everything in a MigLayout, and
 * setConfiguration copies the given values in. getConfiguration reads the widgets back into a new
 * configuration. validateInput checks the host only when the service check box is selected, and
 * reports a failure through a Notification.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.KeyStoreOptions;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailServicePanel extends ContextPanel {

    private final JCheckBox enabledCheckBox = new JCheckBox();
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(30);
    private final JLabel portLabel = new JLabel();
    /**
     * setConfiguration later overwrites the spinner's starting value with the configured port.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, 25);
    private final JLabel connectionTypeLabel = new JLabel();
    /**
     * connectionTypes is a static field declared further down, but it is already filled here
     * because static initialization finishes before any instance is built. Only these strings are
     * in the model, so the String cast in getConfiguration holds.
     */
    private final JComboBox connectionTypeCombo = new JComboBox(connectionTypes);
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField(30);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JCheckBox encryptionCheckBox = new JCheckBox();
    /**
     * A field initializer may call a method that throws Throwable only because the constructor
     * declares throws Throwable. Both alias combos exist before layoutComponents runs, which
     * relies on this when it checks their sizes.
     */
    private final JComboBox encryptionAliasCombo = createEncryptionAliasCombo();
    private final JCheckBox signingCheckBox = new JCheckBox();
    private final JComboBox signingAliasCombo = createSigningAliasCombo();
    private final JLabel senderLabel = new JLabel();
    private final JTextField senderField = new JTextField(30);
    private final JLabel debugLabel = new JLabel();
    private final JTextField debugField = new JTextField(30);
    /**
     * Field initializers run after super(context) returns, so context is already set here. The
     * FileChooserAction receives the file chooser and debugField. It also receives the first
     * character of the strings[12] resource text, so that text must not be empty or charAt(0)
     * throws.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(
            new StringResource(context, strings[11]).toString(),
            new StringResource(context, strings[12]).toString().charAt(0),
            createFileChooser(), debugField));
    private final JCheckBox adHocCheckBox = new JCheckBox();

    private static final String[] connectionTypes = new String[]{decodeString(toXorChars("")),
                                                                 decodeString(toXorChars("")),
                                                                 decodeString(toXorChars(""))};

    /**
     * The order matters: setConfiguration must run after layoutComponents, because it tests
     * whether layoutComponents disabled the alias check boxes. Any Throwable from loading key
     * store options during field initialization leaves this constructor unchanged.
     */
    public EmailServicePanel(EventContext context, EmailServiceConfiguration configuration) throws Throwable {
        super(context);
        applyLabels();
        layoutComponents();
        setConfiguration(configuration);
    }

    /**
     * An unchecked encryption or signing box yields an empty alias whatever its combo shows. For
     * example, encryption checked with an alias selected returns that alias, while unchecked
     * returns "". Every other value is read as currently shown, even from fields that follow the
     * service check box. The password is copied from the field's char array into a String.
     */
    public EmailServiceConfiguration getConfiguration() {
        return new EmailServiceConfiguration(
                hostField.getText(),
                portSpinner.getIntValue(),
                (String) connectionTypeCombo.getSelectedItem(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                encryptionCheckBox.isSelected() ? (String) encryptionAliasCombo.getSelectedItem() : "",
                signingCheckBox.isSelected() ? (String) signingAliasCombo.getSelectedItem() : "",
                senderField.getText(),
                debugField.getText(),
                adHocCheckBox.isSelected(),
                enabledCheckBox.isSelected());
    }

    /**
     * Only the host field is checked, and only when the service is enabled, so a disabled service
     * passes with an empty host. On a VerificationException the message is shown in a
     * Notification, focus moves to the component the exception names, and false is returned.
     */
    public boolean validateInput() {
        try {
            if (enabledCheckBox.isSelected()) {
                UIAssert.notEmpty(this.hostField, strings[14]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context,
                    strings[15],
                    e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Returns a looked-up resource text instead of the default class-based text, so anything that
     * renders this panel through toString shows that text.
     */
    @Override
    public String toString() {
        return new StringResource(context, strings[13]).toString();
    }

    /**
     * Certificate aliases come first, then public key aliases, each in the order its map returns
     * them. Duplicates across the two maps are kept. If both maps are empty, the combo is empty
     * and layoutComponents disables the encryption check box.
     */
    private JComboBox createEncryptionAliasCombo() throws Throwable {
        KeyStoreOptions keyStoreOptions = KeyStoreOptions.load(context);
        List options = new ArrayList();
        options.addAll(Arrays.asList(keyStoreOptions.getCertificateMap().getAliases()));
        options.addAll(Arrays.asList(keyStoreOptions.getPublicKeyMap().getAliases()));
        return new JComboBox((String[]) options.toArray(new String[options.size()]));
    }

    /**
     * Only key pair aliases are offered for signing. KeyStoreOptions is loaded again here rather
     * than shared with createEncryptionAliasCombo. An empty list disables signingCheckBox in
     * layoutComponents.
     */
    private JComboBox createSigningAliasCombo() throws Throwable {
        KeyStoreOptions keyStoreOptions = KeyStoreOptions.load(context);
        return new JComboBox(keyStoreOptions.getKeyPairMap().getAliases());
    }

    /**
     * Restricted to files, so the browse button can only put a file path, not a directory, into
     * debugField.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[16]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return fileChooser;
    }

    /**
     * Each widget's text comes from a StringResource keyed by one entry of strings. The
     * index-to-widget pairing exists only in these lines, so reordering the strings array changes
     * which label each widget shows.
     */
    private void applyLabels() {
        enabledCheckBox.setText(new StringResource(context, strings[9]).toString());
        hostLabel.setText(new StringResource(context, strings[3]).toString());
        portLabel.setText(new StringResource(context, strings[1]).toString());
        connectionTypeLabel.setText(new StringResource(context, strings[5]).toString());
        usernameLabel.setText(new StringResource(context, strings[2]).toString());
        passwordLabel.setText(new StringResource(context, strings[0]).toString());
        encryptionCheckBox.setText(new StringResource(context, strings[4]).toString());
        signingCheckBox.setText(new StringResource(context, strings[6]).toString());
        senderLabel.setText(new StringResource(context, strings[8]).toString());
        debugLabel.setText(new StringResource(context, strings[7]).toString());
        adHocCheckBox.setText(new StringResource(context, strings[10]).toString());
    }

    private void layoutComponents() {
        // These size checks run before setConfiguration, so an alias check box with no aliases is
        // already disabled when setConfiguration tests isEnabled() and skips it.
        if (encryptionAliasCombo.getModel().getSize() == 0) {
            encryptionCheckBox.setEnabled(false);
        }
        if (signingAliasCombo.getModel().getSize() == 0) {
            signingCheckBox.setEnabled(false);
        }
        new EnablingController(encryptionCheckBox, encryptionAliasCombo);
        new EnablingController(signingCheckBox, signingAliasCombo);
        // The service check box is registered with every editing widget, including both alias
        // check boxes and the browse button. The alias combos are registered only with their own
        // check boxes. None of the controllers are kept in fields.
        new EnablingController(enabledCheckBox, new JComponent[]{hostField,
                portSpinner,
                connectionTypeCombo,
                usernameField,
                passwordField,
                encryptionCheckBox,
                signingCheckBox,
                senderField,
                debugField,
                browseButton,
                adHocCheckBox});
        // MigLayout places components in the order they are added, so the label and field pairs
        // below must keep this sequence. The layout and component constraints all come from the
        // strings array.
        setLayout(new MigLayout("", strings[22], strings[17]));
        add(enabledCheckBox, strings[20]);
        add(hostLabel);
        add(hostField, strings[19]);
        add(portLabel);
        add(portSpinner, strings[21]);
        add(connectionTypeLabel);
        add(connectionTypeCombo, strings[21]);
        add(usernameLabel);
        add(usernameField, strings[19]);
        add(passwordLabel);
        add(passwordField, strings[19]);
        add(encryptionCheckBox);
        add(encryptionAliasCombo, strings[21]);
        add(signingCheckBox);
        add(signingAliasCombo, strings[21]);
        add(senderLabel);
        add(senderField, strings[19]);
        add(debugLabel);
        add(debugField, strings[18]);
        add(browseButton, strings[21]);
        add(adHocCheckBox, strings[21]);
    }

    /**
     * A non-editable JComboBox ignores setSelectedItem for a value not in its list, so an unknown
     * connection type or alias leaves the current selection. Check boxes are only ever selected
     * here, never cleared, so this relies on their initial unselected state.
     */
    private void setConfiguration(EmailServiceConfiguration configuration) {
        hostField.setText(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        connectionTypeCombo.setSelectedItem(configuration.getConnectionType());
        usernameField.setText(configuration.getUsername());
        passwordField.setText(configuration.getPassword());
        String encryptionKeyAlias = configuration.getEncryptionKeyAlias();
        // With no aliases the box stays disabled and the stored alias is skipped, so
        // getConfiguration will return an empty encryption alias.
        if (encryptionCheckBox.isEnabled()) {
            encryptionAliasCombo.setSelectedItem(encryptionKeyAlias);
            // If StringTools.isValidString rejects the alias, the box stays unchecked and the
            // alias is later saved as empty.
            if (StringTools.isValidString(encryptionKeyAlias)) {
                encryptionCheckBox.setSelected(true);
            }
        }
        String signingKeyAlias = configuration.getSigningKeyAlias();
        // As with encryption, a disabled signing box drops the stored alias on the next
        // getConfiguration.
        if (signingCheckBox.isEnabled()) {
            signingAliasCombo.setSelectedItem(signingKeyAlias);
            if (StringTools.isValidString(signingKeyAlias)) {
                signingCheckBox.setSelected(true);
            }
        }
        senderField.setText(configuration.getSender());
        debugField.setText(configuration.getDebugFile());
        adHocCheckBox.setSelected(configuration.isEnableAdHocTransfer());
        enabledCheckBox.setSelected(configuration.isEnabled());
    }

    // Single-character strings get an extra mask on their only character.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decodeString can overwrite it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0f;
        }
        return chars;
    }

    // Removes the rotating five-value XOR mask from an embedded string.
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char c = chars[i];
            char xor;
            switch (i % 5) {
                case 1:
                    xor = 0x4f;
                    break;
                case 2:
                    xor = 0x2e;
                    break;
                case 3:
                    xor = 0x7c;
                    break;
                case 0:
                    xor = 0x76;
                    break;
                default:
                    xor = 0x0f;
            }
            chars[i] = (char) (c ^ xor);
        }
        // Interning returns the JVM's shared instance for equal text, so identical entries share
        // one String object.
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars(""))};
}

/*
 * Swing form that edits an FTP resource descriptor and can build a new one from what the user
 * entered. The constructor creates every widget first, then sets label texts, wires the check
 * boxes to the components they control, and lays everything out, in that order. setResource copies
 * a descriptor into the widgets, converting milliseconds to minutes. getResource reads the widgets
 * back into a fresh FtpResourceDescriptor, converting minutes to milliseconds and turning
 * unchecked options into nulls. isCorrect checks the required fields before a caller uses the
 * result, and all visible text is looked up through StringResource against the panel's event
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

final class FtpResourcePanel extends ContextPanel implements ResourceDescriptorHolder {

    /**
     * Standard FTP control port, used as the spinner's starting value.
     */
    private static final int DEFAULT_PORT = 21;
    /**
     * Converts the minute-based spinners to the millisecond values the descriptor holds: 5 minutes
     * times 60000 gives 300000 ms.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;
    // Form labels
    private final JLabel nameLabel;
    private final JLabel hostLabel;
    private final JLabel portLabel;
    private final JLabel connectionTypeLabel;
    private final JLabel usernameLabel;
    private final JLabel passwordLabel;
    private final JLabel timeoutLabel;
    private final JLabel minutesLabel;
    private final JLabel timeToLiveLabel;
    // Form text fields
    private final JTextField nameField;
    private final JTextField hostField;
    private final JTextField usernameField;
    private final JPasswordField passwordField;
    private final JTextField logDirectoryField;
    // Spinners
    private final IntegerSpinner timeoutSpinner;
    private final PortSpinner portSpinner;
    private final IntegerSpinner timeToLiveSpinner;
    // Check boxes
    private final JCheckBox useCredentialsCheckBox;
    private final JCheckBox keyCheckBox;
    private final JCheckBox logDirectoryCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JCheckBox timeToLiveCheckBox;
    // Combo boxes
    private final JComboBox connectionTypeCombo;
    private final JComboBox keyCombo;
    // Buttons
    private final JButton browseButton;
    private final JButton logDirectoryBrowseButton;

    /**
     * Resource keys and layout constraint strings, read by position throughout the class; the
     * methods below use indices 0 to 31, so reordering entries changes which text or constraint
     * each widget gets. Each entry passes through encodeChars and then decodeString once, when the
     * class loads.
     */
    private static final String[] resourceKeys = (new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    });


    /**
     * editable governs only the name field; the descriptor-based constructor passes false, so an
     * existing resource keeps its name.
     */
    public FtpResourcePanel(EventContext context, String[] propertyKeys, boolean editable) {
        super(context);
        int flag = BindingBase.flowCounter;
        nameLabel = new MarkedLabel();
        nameField = new JTextField(20);
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // Port values are limited to 1 through 65535 and start at 21.
        portSpinner = new PortSpinner(1, 65535, DEFAULT_PORT);
        connectionTypeLabel = new JLabel();
        connectionTypeCombo = new JComboBox(FtpResourceDescriptor.ALL_TYPES);
        // Starts with the first connection type selected, which getResource later reads with
        // toString().
        connectionTypeCombo.setSelectedIndex(0);
        keyCheckBox = new JCheckBox();
        keyCombo = new JComboBox(propertyKeys);
        // With no property keys to offer, the key option is switched off, and setResource then
        // skips restoring a key because it checks keyCheckBox.isEnabled().
        if (propertyKeys.length == 0) {
            keyCheckBox.setEnabled(false);
            keyCombo.setEnabled(false);
        }
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        useCredentialsCheckBox = new JCheckBox();
        // Unchecked means the username and password fields are the source of credentials;
        // getResource sends nulls for both while this box is checked.
        useCredentialsCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        // Timeout is entered in minutes; getResource multiplies it by MILLIS_PER_MINUTE.
        timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
        minutesLabel = new JLabel();
        passiveCheckBox = new JCheckBox();
        passiveCheckBox.setSelected(true);
        // The button held in browseButton carries the connection-test action, which receives this
        // panel.
        browseButton = new JButton(new TestFtpConnectionAction(this.context, this));
        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The chooser button writes the chosen directory into logDirectoryField; its label and
        // mnemonic come from resource keys 1 and 2, the mnemonic being the first character of the
        // second text.
        logDirectoryBrowseButton = new JButton(
                new FileChooserAction(
                        new StringResource(this.context, resourceKeys[1]).toString(),
                        new StringResource(this.context, resourceKeys[2]).toString().charAt(0),
                        createFileChooser(),
                        logDirectoryField));
        timeToLiveCheckBox = new JCheckBox();
        // Time-to-live is entered in minutes, from 1 to 120, and is only sent when its check box
        // is selected.
        timeToLiveSpinner = new IntegerSpinner(1, 120, 1);
        timeToLiveLabel = new JLabel();
        new EnablingController(timeToLiveCheckBox, timeToLiveSpinner);

        // These three steps must come after every widget exists, since each one touches the fields
        // created above.
        setLabelTexts();
        addListeners();
        layoutComponents();
        if (flag != 0) {
            Event.counter++;
        }
    }

    /**
     * Shows an existing descriptor with the name locked: the panel is built non-editable, then
     * filled from the descriptor.
     */
    public FtpResourcePanel(EventContext context, String[] propertyKeys, FtpResourceDescriptor descriptor) {
        this(context, propertyKeys, false);
        setResource(descriptor);
    }

    /**
     * Matches only FtpResourceDescriptor instances, including subclasses; null gives false.
     */
    public boolean accepts(ResourceDescriptor selection) {
        return (selection instanceof FtpResourceDescriptor);
    }

    /**
     * Builds a new descriptor on each call. Optional values become null when their box is
     * unchecked: key, log directory, and time-to-live. Username and password become null when the
     * credentials box is checked, and that box's state is also passed as its own flag. Worked
     * example: a timeout of 5 and a checked time-to-live of 30 produce 300000 and a Long of
     * 1800000 milliseconds.
     */
    public ResourceDescriptor getResource() {
        return new FtpResourceDescriptor(
                nameField.getText(),
                hostField.getText(),
                portSpinner.getIntValue(),
                connectionTypeCombo.getSelectedItem().toString(),
                useCredentialsCheckBox.isSelected() ? null : usernameField.getText(),
                useCredentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                passiveCheckBox.isSelected(),
                useCredentialsCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null,
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
                timeToLiveCheckBox.isSelected() ? new Long(timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE) : null);
    }

    /**
     * Casts to FtpResourceDescriptor, so any other descriptor type raises ClassCastException.
     * Millisecond values are divided back into whole minutes, truncating: a timeout of 90000 ms
     * shows as 1 minute.
     */
    public void setResource(ResourceDescriptor resourceDescriptor) {
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) resourceDescriptor;
        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        connectionTypeCombo.setSelectedItem(descriptor.getConnectionType());
        passiveCheckBox.setSelected(descriptor.getPassive());
        // When the descriptor does not rely on the credentials option, its username and password
        // are loaded and both fields are explicitly re-enabled.
        if (!descriptor.getUsingCredentials()) {
            usernameField.setText(descriptor.getUsername());
            passwordField.setText(descriptor.getPassword());
            useCredentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (BindingBase.flowCounter != 0) {
                useCredentialsCheckBox.setSelected(true);
            }
        } else {
            // In this branch the username and password fields keep whatever text they already
            // held.
            useCredentialsCheckBox.setSelected(true);
        }
        timeoutSpinner.setLongValue(descriptor.getTimeout() / MILLIS_PER_MINUTE);
        // The key is restored only when the option is available and the descriptor has a valid
        // key; otherwise the key check box and combo keep their current state rather than being
        // cleared.
        if (keyCheckBox.isEnabled()
                && StringTools.isValidString(descriptor.getKey())) {

            keyCheckBox.setSelected(true);
            keyCombo.setSelectedItem(descriptor.getKey());
        }
        String logDirectory = descriptor.getLogDirectory();
        // The directory text is copied even when it is not valid, but the check box reflects
        // whether it is.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        timeToLiveCheckBox.setSelected(descriptor.getTimeToLive() != null);
        // A missing time-to-live unchecks the option and resets the spinner to its minimum of 1.
        timeToLiveSpinner.setLongValue(descriptor.getTimeToLive() != null ? descriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1);
        revalidate();
    }

    /**
     * Checks run in order name, host, username (only while credentials are not taken from the
     * option), then log directory (only while its box is checked). The first failing UIAssert
     * check throws VerificationException, which ends the sequence, shows a notification with its
     * message, moves focus to the offending component and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, resourceKeys[29]);
            UIAssert.notEmpty(hostField, resourceKeys[31]);
            if (!useCredentialsCheckBox.isSelected()) {
                UIAssert.notEmpty(usernameField, resourceKeys[28]);
            }
            if (logDirectoryCheckBox.isSelected()) {
                UIAssert.notEmpty(logDirectoryField, resourceKeys[30]);
            }
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[27], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns the raw resource key string, not text resolved through StringResource.
     */
    public String toString() {
        return resourceKeys[17];
    }

    /**
     * Chooser used by the log-directory button; it accepts only directories.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, resourceKeys[0]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        hostLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[6]).toString());
        connectionTypeLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        usernameLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[3]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[5]).toString());
        minutesLabel.setText(new StringResource(context, resourceKeys[12]).toString());
        useCredentialsCheckBox.setText(new StringResource(context, resourceKeys[13]).toString());
        keyCheckBox.setText(new StringResource(context, resourceKeys[16]).toString());
        passiveCheckBox.setText(new StringResource(context, resourceKeys[10]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, resourceKeys[9]).toString());
        timeToLiveCheckBox.setText(new StringResource(context, resourceKeys[11]).toString());
        timeToLiveLabel.setText(new StringResource(context, resourceKeys[4]).toString());
    }

    /**
     * Ties the username and password fields to useCredentialsCheckBox, the key combo to
     * keyCheckBox, and the log-directory field and its button to logDirectoryCheckBox; only the
     * first is added as a change listener here.
     */
    private void addListeners() {
        useCredentialsCheckBox.addChangeListener(new DisablingController(
                useCredentialsCheckBox,
                new JComponent[]{
                        usernameField,
                        passwordField
                }));
        new EnablingController(keyCheckBox, keyCombo);
        new EnablingController(logDirectoryCheckBox, logDirectoryField, logDirectoryBrowseButton);
    }

    /**
     * The fields go into a scroll pane and the test button panel beside it; both BorderLayout
     * positions come from resourceKeys.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), resourceKeys[18]);
        add(createButtonPanel(), resourceKeys[19]);
    }

    /**
     * MigLayout column and row constraints come from keys 25 and 21. Components are added as
     * label-then-input pairs, so the add order decides the row order on screen. The two trailing
     * check boxes take constraint 20 instead of following a label.
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(
                new MigLayout(
                        "",
                        resourceKeys[25],
                        resourceKeys[21]));
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField, resourceKeys[24]);
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, resourceKeys[24]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, resourceKeys[22]);
        fieldsPanel.add(connectionTypeLabel);
        fieldsPanel.add(connectionTypeCombo, resourceKeys[22]);
        fieldsPanel.add(timeoutLabel);
        fieldsPanel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, minutesLabel}), resourceKeys[23]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, resourceKeys[24]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, resourceKeys[24]);
        fieldsPanel.add(keyCheckBox);
        fieldsPanel.add(keyCombo, resourceKeys[22]);
        fieldsPanel.add(timeToLiveCheckBox);
        fieldsPanel.add(UITools.createPanel(new JComponent[]{timeToLiveSpinner, timeToLiveLabel}), resourceKeys[23]);
        fieldsPanel.add(logDirectoryCheckBox);
        fieldsPanel.add(logDirectoryField, resourceKeys[26]);
        fieldsPanel.add(logDirectoryBrowseButton, resourceKeys[23]);
        fieldsPanel.add(useCredentialsCheckBox, resourceKeys[20]);
        fieldsPanel.add(passiveCheckBox, resourceKeys[20]);
        return fieldsPanel;
    }

    /**
     * Left-aligned button row with a 12-pixel gap above it, separating it from the scrolled
     * fields.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(
                new JButton[]{browseButton},
                SwingConstants.LEFT);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Changes only single-character input, XOR-ing that character with 6, for example 'A' (65)
     * becomes 'G' (71). Strings of any other length come back as unchanged char arrays.
     */
    private static char[] encodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string constants
    private static String decodeString(char[] chars) {
        // The key cycles every five positions through 121, 75, 106, 28 and 6, so the character at
        // index 7 uses 7 % 5 = 2, which is 106. Because XOR is its own inverse, applying the same
        // key again restores a character. Interning makes equal results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

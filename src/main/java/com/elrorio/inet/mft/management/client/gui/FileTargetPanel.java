/*
 * Wizard page that collects a group name, a virtual path and one storage target: either a local
 * directory the user picks or one of the remote file services passed to the constructor. Two radio
 * buttons share one button group to choose the target, and every change goes through
 * updateRadioState so that only the chosen target's inputs are enabled. The wizard should call
 * isCorrect before createGroup, which wraps the single descriptor from createDescriptor in a Group
 * named after the name field. All visible text comes from stringTable, which the static
 * initializer fills when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FileTargetPanel extends AbstractWizardPanel {

    /**
     * Filled once in the static initializer with 19 entries, used for labels, layout constraints,
     * validation messages and the notification title.
     */
    private static final String[] stringTable;
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField;
    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;
    private final JRadioButton remoteRadio;
    private final JComboBox remoteCombo;

    /**
     * Build order matters here. localPathField must exist before the browse action that writes
     * into it. browseButton and remoteCombo must exist before setupRadioButtons, because
     * updateRadioState enables and disables them.
     */
    public FileTargetPanel(EventContext context, ResourceDescriptor[] fileServices) {
        super(context, new JPanel());
        this.pathField = new JTextField(20);
        this.pathField.setText(placeholderText);
        this.localRadio = new JRadioButton();
        this.localPathField = new JTextField(20);
        JFileChooser fileChooser = createFileChooser();
        // The browse button's mnemonic is the first character of its resource string.
        this.browseButton = new JButton(new FileChooserAction(new StringResource(this.context, stringTable[13]).toString(), new StringResource(this.context, stringTable[14]).toString().charAt(0), fileChooser, this.localPathField));
        this.remoteRadio = new JRadioButton();
        // With an empty service array the remote option is disabled, so the local target stays the
        // only choice.
        this.remoteRadio.setEnabled(fileServices.length > 0);
        this.remoteCombo = new JComboBox(fileServices);
        this.remoteCombo.setEnabled(fileServices.length > 0);
        setupRadioButtons();
        applyTexts();
        layoutComponents();
    }

    public String getTitle() {
        return new StringResource(this.context, stringTable[4]).toString();
    }

    public Group createGroup() {
        return new Group(this.nameField.getText(), new VirtualFileDescriptor[]{createDescriptor()});
    }

    /**
     * Checks run in order and stop at the first failure: name, then path not empty, then path
     * resolvable from the virtual root, then the local directory, which is checked only for a
     * local target. On failure the notification shows the message and the failing field gets
     * focus.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(this.nameField, stringTable[17]);
            UIAssert.notEmpty(this.pathField, stringTable[16]);
            // A null result and any exception thrown by PathUtil.resolve are both reported as the
            // same path error on pathField.
            try {
                if (PathUtil.resolve(PathUtil.rootPath(), this.pathField.getText()) == null) throw new VerificationException(this.pathField, stringTable[16]);
            } catch (Exception ex) {
                throw new VerificationException(this.pathField, stringTable[16]);
            }
            if (this.localRadio.isSelected()) {
                UIAssert.notEmpty(this.localPathField, stringTable[15]);
            }
            return true;
        } catch (VerificationException ex) {
            new Notification(this.context, stringTable[18], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(this.context, stringTable[12]).toString();
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, stringTable[11]).toString());
        // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so the local target can only be a directory.
        chooser.setFileSelectionMode(1);
        return chooser;
    }

    private void setupRadioButtons() {
        ButtonGroup group = new ButtonGroup();
        group.add(this.localRadio);
        group.add(this.remoteRadio);
        ActionListener listener = createRadioListener();
        this.localRadio.addActionListener(listener);
        this.remoteRadio.addActionListener(listener);
        // setSelected does not fire the action listener, so the initial enabled state is applied
        // by calling updateRadioState directly once.
        this.localRadio.setSelected(true);
        updateRadioState(this.localRadio);
    }

    private ActionListener createRadioListener() {
        return new RadioButtonListener(this);
    }

    /**
     * The two branches mirror each other: the selected option's inputs are enabled and the other
     * option's are disabled. For example, choosing remote disables localPathField and browseButton
     * and enables remoteCombo.
     */
    private void updateRadioState(JRadioButton button) {
        boolean selected = button.isSelected();
        if (button == this.localRadio) {
            this.localPathField.setEnabled(selected);
            this.browseButton.setEnabled(selected);
            this.remoteCombo.setEnabled(!selected);
            if (GroupsTabPanel.initCount == 0) {
                return;
            }
        }
        if (button == this.remoteRadio) {
            this.localPathField.setEnabled(!selected);
            this.browseButton.setEnabled(!selected);
            this.remoteCombo.setEnabled(selected);
        }
    }

    private void applyTexts() {
        this.nameLabel.setText(new StringResource(this.context, stringTable[2]).toString());
        this.pathLabel.setText(new StringResource(this.context, stringTable[3]).toString());
        this.localRadio.setText(new StringResource(this.context, stringTable[1]).toString());
        this.remoteRadio.setText(new StringResource(this.context, stringTable[0]).toString());
        // Also registers this page's label and title with the shared tabPane.
        tabPane.addContentLabel(toString(), getTitle());
    }

    private void layoutComponents() {
        // Components are added in grid order, one label and its field per row. The constraints
        // from stringTable control column spans and where rows wrap.
        this.contentPanel.setLayout(new MigLayout("", stringTable[9], stringTable[8]));
        this.contentPanel.add(this.nameLabel);
        this.contentPanel.add(this.nameField, stringTable[7]);
        this.contentPanel.add(this.pathLabel);
        this.contentPanel.add(this.pathField, stringTable[6]);
        this.contentPanel.add(this.localRadio);
        this.contentPanel.add(this.localPathField, stringTable[10]);
        this.contentPanel.add(this.browseButton, stringTable[5]);
        this.contentPanel.add(this.remoteRadio);
        this.contentPanel.add(this.remoteCombo, stringTable[5]);
    }

    private VirtualFileDescriptor createDescriptor() {
        if (this.localRadio.isSelected()) {
            // For a local target, the virtual path maps to the chosen directory with default
            // permissions, and the final argument is passed as true.
            return new VirtualLocalFileDescriptor(this.pathField.getText(), new AccessPermissions(), this.localPathField.getText(), true);
        } else {
            // For a remote target, the descriptor takes its name from the selected service and its
            // path from pathField. The cast relies on the combo holding only the
            // ResourceDescriptor items from fileServices.
            ResourceDescriptor selectedItem = (ResourceDescriptor) this.remoteCombo.getSelectedItem();
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setName(selectedItem.getName());
            descriptor.setPath(this.pathField.getText());
            descriptor.setAccessPermissions(new AccessPermissions());
            return descriptor;
        }
    }

    // Lets the radio button listener update the enabled state of the inputs.
    static void updateRadioState(FileTargetPanel panel, JRadioButton button) {
        panel.updateRadioState(button);
    }

    /**
     * Only a single-character string gets an extra XOR with 103 here. Longer strings go to
     * xorToString unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 103);
        }
        return chars;
    }

    // Decodes a string by XOR-ing each char with a key that cycles every five positions.
    private static String xorToString(char[] chars) {
        for (int i = 0, length = chars.length; length > i; ++i) {
            char aChar = chars[i];
            // Example: position 7 gives 7 % 5 = 2 and uses key 37, and position 10 wraps back to
            // key 36.
            char key = switch (i % 5) {

                case 0 -> 36;

                case 1 -> 82;

                case 2 -> 37;

                case 3 -> 94;

                default -> 103;

            };
            chars[i] = (char) (aChar ^ key);
        }
        // Interning makes every decoded string share the pooled instance for equal text.
        return new String(chars).intern();
    }

    private static final String placeholderText;

    static {
        String[] stringArray = new String[19];
        // Each entry passes through xorChars and then xorToString. placeholderText becomes the
        // initial text of pathField.
        placeholderText = xorToString(xorChars(""));
        stringArray[0] = xorToString(xorChars(""));
        stringArray[1] = xorToString(xorChars(""));
        stringArray[2] = xorToString(xorChars(""));
        stringArray[3] = xorToString(xorChars(""));
        stringArray[4] = xorToString(xorChars(""));
        stringArray[5] = xorToString(xorChars(""));
        stringArray[6] = xorToString(xorChars(""));
        stringArray[7] = xorToString(xorChars(""));
        stringArray[8] = xorToString(xorChars(""));
        stringArray[9] = xorToString(xorChars(""));
        stringArray[10] = xorToString(xorChars(""));
        stringArray[11] = xorToString(xorChars(""));
        stringArray[12] = xorToString(xorChars(""));
        stringArray[13] = xorToString(xorChars(""));
        stringArray[14] = xorToString(xorChars(""));
        stringArray[15] = xorToString(xorChars(""));
        stringArray[16] = xorToString(xorChars(""));
        stringArray[17] = xorToString(xorChars(""));
        stringArray[18] = xorToString(xorChars(""));
        stringTable = stringArray;
    }
}

/*
 * Builds a Swing wizard page for editing one virtual file entry: a virtual path, a choice between
 * a local directory (picked by hand or through a directory chooser) and one of the remote resource
 * descriptors passed in, nine permission checkboxes and secured/denied flags. The constructor
 * creates the controls, groups the two radio buttons, fills every text through StringResource
 * lookups and lays out three sub-panels. loadDescriptor copies an existing descriptor into the
 * controls. isCorrect validates the input and reports the first problem. createFileDescriptor
 * reads the controls back into a local or remote descriptor. Text keys and layout strings are
 * static constants produced at class initialization by the two XOR helpers at the end.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page whose controls are created in the constructor and read back only by
 * createFileDescriptor, so control state is the single source of truth between loadDescriptor and
 * createFileDescriptor.
 */
public final class VirtualFileDescriptorPanel extends AbstractWizardPanel {

    /**
     * Resource key resolved by toString, which also gives the name this page is registered under
     * in setLabelTexts.
     */
    public static final String nameKey = xorToString(xorChars(""));

    /**
     * Resource key resolved by getTitle, also passed to tabPane.addContentLabel.
     */
    public static final String titleKey = xorToString(xorChars(""));

    private static final String labelKey = xorToString(xorChars(""));

    private static final String localRadioKey = xorToString(xorChars(""));

    private static final String remoteRadioKey = xorToString(xorChars(""));

    private static final String chooserTitleKey = xorToString(xorChars(""));

    private static final String browseKey = xorToString(xorChars(""));

    private static final String browseMnemonicKey = xorToString(xorChars(""));

    private static final String downloadingKey = xorToString(xorChars(""));

    private static final String uploadingKey = xorToString(xorChars(""));

    private static final String appendingKey = xorToString(xorChars(""));

    private static final String directoryMakingKey = xorToString(xorChars(""));

    private static final String directoryDeletionKey = xorToString(xorChars(""));

    private static final String fileDeletionKey = xorToString(xorChars(""));

    private static final String fileListingKey = xorToString(xorChars(""));

    private static final String subdirectoriesBrowsingKey = xorToString(xorChars(""));

    private static final String directoriesListingKey = xorToString(xorChars(""));

    private static final String securedKey = xorToString(xorChars(""));

    private static final String deniedKey = xorToString(xorChars(""));

    private static final String errorTitleKey = xorToString(xorChars(""));

    private static final String pathEmptyMessageKey = xorToString(xorChars(""));

    private static final String localPathEmptyMessageKey = xorToString(xorChars(""));

    private static final String remoteSelectionMessageKey = xorToString(xorChars(""));

    /**
     * Four keys handed to ContextButton for the extra button in the bottom panel.
     */
    private static final String[] buttonKeys = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    private final JLabel descriptionLabel = new MarkedLabel();
    /**
     * Virtual path typed by the user; it is editable only when the constructor gets forPath true,
     * but it is always validated and read.
     */
    private final JTextField pathField = new JTextField();

    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;
    private final JButton extraButton;
    private final JRadioButton remoteRadio;
    private final JComboBox remoteCombo;

    private final JCheckBox downloadingCheck;
    private final JCheckBox uploadingCheck;
    private final JCheckBox appendingCheck;
    private final JCheckBox fileDeletionCheck;
    private final JCheckBox fileListingCheck;
    private final JCheckBox directoriesListingCheck;
    private final JCheckBox directoryMakingCheck;
    private final JCheckBox subdirectoriesBrowsingCheck;
    private final JCheckBox directoryDeletionCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox deniedCheck;
    private final JCheckBox realPathCheck;

    /**
     * remoteDescriptors must not be null, since its length is read. The order of steps matters:
     * setupRadioButtons calls updateEnabledState, which touches localPathField, browseButton and
     * remoteCombo, so those must exist first; the checkboxes must exist before setLabelTexts and
     * layoutComponents.
     */
    public VirtualFileDescriptorPanel(EventContext context, ResourceDescriptor[] remoteDescriptors, boolean forPath) {
        super(context, new JPanel());
        pathField.setEnabled(forPath);
        localRadio = new JRadioButton();
        localPathField = new JTextField(15);

        JFileChooser fileChooser = createFileChooser();
        // The mnemonic is the first character of the resolved browse text, so an empty resource
        // text would make charAt(0) throw StringIndexOutOfBoundsException.
        browseButton = new JButton(
                new FileChooserAction(
                        new StringResource(this.context, browseKey).toString(),
                        new StringResource(this.context, browseMnemonicKey).toString().charAt(0),
                        fileChooser, localPathField
                )
        );
        extraButton = new ContextButton(context, buttonKeys);

        remoteRadio = new JRadioButton();
        // With zero remote descriptors the remote option cannot be chosen, so the panel can only
        // produce local descriptors.
        remoteRadio.setEnabled(remoteDescriptors.length > 0);
        remoteCombo = new JComboBox(remoteDescriptors);
        remoteCombo.setEnabled(remoteDescriptors.length > 0);

        setupRadioButtons();

        // Every permission checkbox and realPathCheck starts selected; only securedCheck and
        // deniedCheck start cleared.
        directoryMakingCheck = new JCheckBox("", true);
        downloadingCheck = new JCheckBox("", true);
        securedCheck = new JCheckBox("");
        directoryDeletionCheck = new JCheckBox("", true);
        uploadingCheck = new JCheckBox("", true);
        deniedCheck = new JCheckBox("");
        fileListingCheck = new JCheckBox("", true);
        appendingCheck = new JCheckBox("", true);
        directoriesListingCheck = new JCheckBox("", true);
        fileDeletionCheck = new JCheckBox("", true);
        subdirectoriesBrowsingCheck = new JCheckBox("", true);
        realPathCheck = new JCheckBox("", true);

        setLabelTexts();
        layoutComponents();
    }

    public String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * Read the controls back after validation. The same AccessPermissions object is used on both
     * branches, and the local radio decides the type; any other state falls through to the remote
     * branch.
     */
    public VirtualFileDescriptor createFileDescriptor() {
        String path = PathUtil.resolve(PathUtil.rootPath(), pathField.getText());
        if (path.equals(PathUtil.rootPath())) {
            path += "";
        }
        // Nine permission flags map one to one onto checkboxes; a new permission needs a checkbox
        // here, in loadDescriptor and in createPermissionsPanel.
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(downloadingCheck.isSelected());
        permissions.setFileUploadingAllowed(uploadingCheck.isSelected());
        permissions.setFileAppendingAllowed(appendingCheck.isSelected());
        permissions.setDirectoryMakingAllowed(directoryMakingCheck.isSelected());
        permissions.setDirectoryDeletionAllowed(directoryDeletionCheck.isSelected());
        permissions.setFileDeletionAllowed(fileDeletionCheck.isSelected());
        permissions.setFileListingAllowed(fileListingCheck.isSelected());
        permissions.setDirectoriesListingAllowed(directoriesListingCheck.isSelected());
        permissions.setSubdirectoriesBrowsingAllowed(subdirectoriesBrowsingCheck.isSelected());

        // The local descriptor takes the real path text and the realPathCheck state in its
        // constructor; secured and denied are set afterwards on the result.
        if (localRadio.isSelected()) {
            String realPath = localPathField.getText();
            VirtualFileDescriptor fileDescriptor =
                    new VirtualLocalFileDescriptor(path, permissions, realPath, realPathCheck.isSelected());
            fileDescriptor.setSecured(securedCheck.isSelected());
            fileDescriptor.setDenied(deniedCheck.isSelected());
            return fileDescriptor;
        }
        // If no combo item is selected, getSelectedItem returns null and getName throws
        // NullPointerException; isCorrect checks the selection only when remoteRadio is selected.
        ResourceDescriptor remoteDescriptor = (ResourceDescriptor) remoteCombo.getSelectedItem();
        VirtualRemoteFileDescriptor fileDescriptor = new VirtualRemoteFileDescriptor();
        // Only the remote descriptor's name is stored; loadDescriptor later finds the combo item
        // again by this name.
        fileDescriptor.setName(remoteDescriptor.getName());
        fileDescriptor.setPath(path);
        fileDescriptor.setAccessPermissions(permissions);
        fileDescriptor.setSecured(securedCheck.isSelected());
        fileDescriptor.setDenied(deniedCheck.isSelected());
        return fileDescriptor;
    }

    /**
     * Any descriptor that is not a VirtualLocalFileDescriptor is cast to
     * VirtualRemoteFileDescriptor, so another subclass would throw ClassCastException.
     */
    public void loadDescriptor(VirtualFileDescriptor descriptor) {
        String path = descriptor.getPath();
        if (path.equals(PathUtil.rootPath())) {
            path += "";
        }
        pathField.setText(path);
        if (descriptor instanceof VirtualLocalFileDescriptor) {
            VirtualLocalFileDescriptor localDescriptor = (VirtualLocalFileDescriptor) descriptor;
            localPathField.setText(localDescriptor.getRealPath());
            // Programmatic setSelected fires no ActionEvent, so the radio listener does not run
            // and updateEnabledState must be called by hand.
            localRadio.setSelected(true);
            updateEnabledState();
        } else {
            VirtualRemoteFileDescriptor remoteDescriptor = (VirtualRemoteFileDescriptor) descriptor;
            ResourceDescriptor descriptorToSelect = findRemoteDescriptor(remoteDescriptor.getName());
            // When no combo item has the stored name, the radio and combo keep their previous
            // state, usually local selected with its old real path, while the permissions below
            // are still loaded.
            if (descriptorToSelect != null) {
                remoteCombo.setSelectedItem(descriptorToSelect);
                remoteRadio.setSelected(true);
                updateEnabledState();
            }
        }
        AccessPermissions permissions = descriptor.getAccessPermissions();
        downloadingCheck.setSelected(permissions.isFileDownloadingAllowed());
        uploadingCheck.setSelected(permissions.isFileUploadingAllowed());
        appendingCheck.setSelected(permissions.isFileAppendingAllowed());
        directoryMakingCheck.setSelected(permissions.isDirectoryMakingAllowed());
        directoryDeletionCheck.setSelected(permissions.isDirectoryDeletionAllowed());
        fileDeletionCheck.setSelected(permissions.isFileDeletionAllowed());
        fileListingCheck.setSelected(permissions.isFileListingAllowed());
        directoriesListingCheck.setSelected(permissions.isDirectoriesListingAllowed());
        subdirectoriesBrowsingCheck.setSelected(permissions.isSubdirectoriesBrowsingAllowed());

        securedCheck.setSelected(descriptor.isSecured());
        deniedCheck.setSelected(descriptor.isDenied());
    }

    /**
     * Checks stop at the first failure: each check throws VerificationException, the single catch
     * shows its message under errorTitleKey and moves focus to the offending component.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(pathField, pathEmptyMessageKey);
            try {
                // The resolved value is discarded; this only tests that resolve does not throw,
                // and any exception is reported with the same message as an empty path.
                PathUtil.resolve(PathUtil.rootPath(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, pathEmptyMessageKey);
            }
            if (localRadio.isSelected()) {
                UIAssert.notEmpty(localPathField, localPathEmptyMessageKey);
            } else if (remoteRadio.isSelected()) {
                // Index -1 is Swing's value for no selection, for example when the combo is empty.
                UIAssert.isTrue(remoteCombo.getSelectedIndex() != -1, remoteCombo, remoteSelectionMessageKey);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, nameKey).toString();
    }

    /**
     * Linear scan returning the first item whose name equals the argument, or null when none
     * matches or the combo is empty.
     */
    private ResourceDescriptor findRemoteDescriptor(String name) {
        for (int i = 0, n = remoteCombo.getItemCount(); i < n; i++) {
            ResourceDescriptor descriptor = (ResourceDescriptor) remoteCombo.getItemAt(i);
            if (descriptor.getName().equals(name)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * DIRECTORIES_ONLY limits the chooser to folders; the constructor hands this chooser to
     * FileChooserAction together with localPathField.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * The ButtonGroup makes the two radios exclusive. One listener instance serves both, and the
     * explicit updateEnabledState after setSelected is needed because setSelected fires no
     * ActionEvent.
     */
    private void setupRadioButtons() {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(localRadio);
        buttonGroup.add(remoteRadio);
        ActionListener radioListener = createRadioListener();
        localRadio.addActionListener(radioListener);
        remoteRadio.addActionListener(radioListener);
        localRadio.setSelected(true);
        updateEnabledState();
    }

    private ActionListener createRadioListener() {
        return new ActionDelegate(this);
    }

    /**
     * Exactly one source input is active at a time; with neither radio selected the enabled state
     * is left unchanged.
     */
    private void updateEnabledState() {
        if (localRadio.isSelected()) {
            localPathField.setEnabled(true);
            browseButton.setEnabled(true);
            remoteCombo.setEnabled(false);
        } else if (remoteRadio.isSelected()) {
            localPathField.setEnabled(false);
            browseButton.setEnabled(false);
            remoteCombo.setEnabled(true);
        }
    }

    private void setLabelTexts() {
        descriptionLabel.setText(new StringResource(context, labelKey).toString());
        localRadio.setText(new StringResource(context, localRadioKey).toString());
        remoteRadio.setText(new StringResource(context, remoteRadioKey).toString());
        directoryMakingCheck.setText(new StringResource(context, directoryMakingKey).toString());
        downloadingCheck.setText(new StringResource(context, downloadingKey).toString());
        securedCheck.setText(new StringResource(context, securedKey).toString());
        directoryDeletionCheck.setText(new StringResource(context, directoryDeletionKey).toString());
        uploadingCheck.setText(new StringResource(context, uploadingKey).toString());
        deniedCheck.setText(new StringResource(context, deniedKey).toString());
        fileListingCheck.setText(new StringResource(context, fileListingKey).toString());
        appendingCheck.setText(new StringResource(context, appendingKey).toString());
        directoriesListingCheck.setText(new StringResource(context, directoriesListingKey).toString());
        fileDeletionCheck.setText(new StringResource(context, fileDeletionKey).toString());
        subdirectoriesBrowsingCheck.setText(new StringResource(context, subdirectoriesBrowsingKey).toString());
        // realPathCheck gets its text from entry 0 of layoutConstraints2 instead of a resource
        // lookup.
        realPathCheck.setText(layoutConstraints2[0]);

        // toString() and getTitle() both resolve resources through context, so the registered
        // label follows the current resource texts.
        tabPane.addContentLabel(toString(), getTitle());
    }

    /**
     * Three sub-panels go into a BorderLayout, their positions given by entries 10, 9 and 8 of
     * layoutConstraints2.
     */
    private void layoutComponents() {
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(createLocalPanel(), layoutConstraints2[10]);
        contentPanel.add(createPermissionsPanel(), layoutConstraints2[9]);
        contentPanel.add(createButtonPanel(), layoutConstraints2[8]);
    }

    private JPanel createLocalPanel() {
        // MigLayout takes layout, column and row constraints in that order; here columns use entry
        // 6 and rows entry 2, and entry 1 is the shared component constraint for the browse button
        // and remote combo.
        JPanel localPanel = new JPanel(new MigLayout("", layoutConstraints2[6], layoutConstraints2[2]));
        localPanel.add(descriptionLabel);
        localPanel.add(pathField, layoutConstraints2[7]);
        localPanel.add(localRadio);
        localPanel.add(localPathField, layoutConstraints2[4]);
        localPanel.add(browseButton, layoutConstraints2[1]);
        localPanel.add(remoteRadio);
        localPanel.add(remoteCombo, layoutConstraints2[1]);
        localPanel.add(realPathCheck, layoutConstraints2[5]);
        return localPanel;
    }

    /**
     * Read by index everywhere (0 to 10), so reordering entries changes labels and layout. It is
     * declared after the methods, but all static fields are initialized before any constructor
     * runs, so instance methods always see it filled.
     */
    private static final String[] layoutConstraints2 = new String[]{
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
            xorToString(xorChars(""))
    };

    private JPanel createPermissionsPanel() {
        // Shares row constraint entry 2 with the local panel but uses column entry 3. Entry 1
        // follows securedCheck, deniedCheck, appendingCheck and fileDeletionCheck, so add order
        // decides each checkbox's place.
        JPanel permissionsPanel = new JPanel(new MigLayout("", layoutConstraints2[3], layoutConstraints2[2]));
        permissionsPanel.add(directoryMakingCheck);
        permissionsPanel.add(downloadingCheck);
        permissionsPanel.add(securedCheck, layoutConstraints2[1]);
        permissionsPanel.add(directoryDeletionCheck);
        permissionsPanel.add(uploadingCheck);
        permissionsPanel.add(deniedCheck, layoutConstraints2[1]);
        permissionsPanel.add(fileListingCheck);
        permissionsPanel.add(appendingCheck, layoutConstraints2[1]);
        permissionsPanel.add(directoriesListingCheck);
        permissionsPanel.add(fileDeletionCheck, layoutConstraints2[1]);
        permissionsPanel.add(subdirectoriesBrowsingCheck);
        permissionsPanel.setBorder(BorderFactory.createEtchedBorder());
        return permissionsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{extraButton}, 2);
        // Twelve pixels of empty space above the button row, none on the other sides.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    // Called by the radio button listener to refresh which inputs are enabled.
    static void refreshEnabledState(VirtualFileDescriptorPanel panel) {
        // Package-private static bridge so the listener class can reach the private
        // updateEnabledState.
        panel.updateEnabledState();
    }

    // First step of decoding the stored string constants.
    private static char[] xorChars(String s) {
        // toCharArray returns a new array, so the in-place XOR changes no shared data; only a
        // one-character input gets this extra XOR with 0x50, others pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Second step of decoding: XOR each char with a repeating five-value key.
    private static String xorToString(char[] chars) {
        // The key depends on the index mod 5: 0→37, 1→105, 2→74, 3→59, 4→80; for example index 7
        // gives 7 % 5 = 2, key 74. A one-character input is therefore XORed with 0x50 and then
        // with 37.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one pooled String instance.
        return new String(chars).intern();
    }
}

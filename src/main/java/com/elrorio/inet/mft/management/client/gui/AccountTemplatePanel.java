/*
 * Provides a three-tab wizard page for editing an account template. The first tab holds name,
 * owner, bound keys, e-mail, group, expiration and flag controls, the second holds resources, and
 * the third holds upload, download and transfer quotas. The constructor creates every control,
 * sets the texts, lays out the tabs and then fills the controls from the default template. A
 * second constructor loads a given template on top and locks the name. loadTemplate copies a
 * template into the controls and buildTemplate reads them back into a new AccountTemplate,
 * converting quota sizes between megabytes and bytes and reset periods between days and
 * milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableList;
import com.elrorio.util.gui.tools.SelectableListListener;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Extends AbstractWizardPanel, whose context, contentPanel and tabPane members are used
 * throughout; every text and layout constraint below is read by index from the static strings
 * table.
 */
final class AccountTemplatePanel extends AbstractWizardPanel {

    /**
     * Date pattern for the expiration spinner's editor; it is set in the static initializer, which
     * runs before any constructor can use it.
     */
    private static final String expirationFormat;
    /**
     * Bytes per megabyte, 1,048,576; quota sizes are shown in megabytes and stored in bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * The same array fills the group combo box and is searched by findGroup to turn a stored group
     * name back into a Group.
     */
    private final Group[] groups;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel ownerLabel;
    private final JTextField ownerField;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupCombo;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangeCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final ResourceListPanel resourcesPanel;

    private final JCheckBox uploadsCheckBox;
    private final IntegerSpinner uploadsSpinner;
    private final JLabel uploadsSpinnerLabel;
    private final IntegerSpinner uploadsResetSpinner;
    private final JLabel uploadsResetLabel;

    private final JCheckBox downloadsCheckBox;
    private final IntegerSpinner downloadsSpinner;
    private final JLabel downloadsSpinnerLabel;
    private final IntegerSpinner downloadsResetSpinner;
    private final JLabel downloadsResetLabel;
    private final JCheckBox transfersCheckBox;
    private final IntegerSpinner transfersSpinner;
    private final JLabel transfersSpinnerLabel;
    private final IntegerSpinner transfersResetSpinner;
    private final JLabel transfersResetLabel;

    private final JLabel groupLabel;
    private final LabelField expirationNoteField;
    private final JLabel expirationNoteLabel;
    private final LabelField ownerNoteField;
    private final JLabel nameNoteLabel;
    private final LabelField nameNoteField;

    private final JTabbedPane tabbedPane;

    /**
     * Holds 37 texts, indexes 0 to 36, used as StringResource keys and as BorderLayout and
     * MigLayout constraints; the static initializer fills every slot.
     */
    private static final String[] strings = new String[37];

    /**
     * groups must be non-null because its length is read directly; any failure from
     * WebConfigurationProvider.load or the child panels propagates as a Throwable.
     */
    public AccountTemplatePanel(EventContext context, Group[] groups, String[] keys, ResourceDescriptor[] resources) throws Throwable {
        super(context, new JPanel());


        this.groups = groups;

        nameLabel = new JLabel();
        nameField = new JTextField();
        ownerLabel = new JLabel();
        ownerField = new JTextField();
        expirationCheckBox = new JCheckBox();
        // Starts at the current time with no lower or upper bound, and each arrow step moves the
        // date by one day of the year.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        JSpinner.DateEditor expirationEditor = new JSpinner.DateEditor(expirationSpinner, expirationFormat);
        expirationSpinner.setEditor(expirationEditor);

        groupCheckBox = new JCheckBox();
        groupCombo = new JComboBox(groups);
        // With no groups the group option cannot be used, so the box is cleared and both controls
        // are disabled; buildTemplate and loadTemplate also test the combo's item count before
        // touching a group.
        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        keysLabel = new JLabel();
        keysList = new SelectableList(keys, false);
        new SelectableListListener(keysList);

        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangeCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        resourcesPanel = new ResourceListPanel(super.context, resources, true);

        tabbedPane = new JTabbedPane();

        // The web configuration decides whether quotas can be edited: when it is not active, each
        // quota check box and both of its spinners are disabled below.
        WebConfigurationProvider cc = WebConfigurationProvider.load(super.context);

        uploadsCheckBox = new JCheckBox();
        // All three quota kinds use the same size bounds and the same reset bounds.
        uploadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsSpinnerLabel = new JLabel();
        uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsResetLabel = new JLabel();
        new EnablingController(uploadsCheckBox, uploadsSpinner, uploadsResetSpinner);
        if (!cc.isActive()) {
            uploadsCheckBox.setEnabled(false);
            uploadsSpinner.setEnabled(false);
            uploadsResetSpinner.setEnabled(false);
        }

        downloadsCheckBox = new JCheckBox();
        downloadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsSpinnerLabel = new JLabel();
        downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsResetLabel = new JLabel();
        new EnablingController(downloadsCheckBox, downloadsSpinner, downloadsResetSpinner);
        if (!cc.isActive()) {
            downloadsCheckBox.setEnabled(false);
            downloadsSpinner.setEnabled(false);
            downloadsResetSpinner.setEnabled(false);
        }

        transfersCheckBox = new JCheckBox();
        transfersSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersSpinnerLabel = new JLabel();
        transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersResetLabel = new JLabel();
        new EnablingController(transfersCheckBox, transfersSpinner, transfersResetSpinner);
        if (!cc.isActive()) {
            transfersCheckBox.setEnabled(false);
            transfersSpinner.setEnabled(false);
            transfersResetSpinner.setEnabled(false);
        }

        // The upload and download check boxes are passed as one array and the transfer check box
        // as another.
        new BoxController(new JCheckBox[]{uploadsCheckBox, downloadsCheckBox}, new JCheckBox[]{transfersCheckBox});

        groupLabel = new JLabel();
        // All three note fields get the same text from strings[35]; createQuotaPanel pairs them
        // with groupLabel, expirationNoteLabel and nameNoteLabel in that order.
        expirationNoteField = new LabelField(new StringResource(super.context, strings[35]).toString());
        expirationNoteLabel = new JLabel();
        ownerNoteField = new LabelField(new StringResource(super.context, strings[35]).toString());
        nameNoteLabel = new JLabel();
        nameNoteField = new LabelField(new StringResource(super.context, strings[35]).toString());

        // Texts are set before layout, and layout must come before loadTemplate fills the
        // controls. The name is then cleared, so a new template never starts with the default
        // template's name.
        initLabels();
        layoutTabs();
        loadTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        nameField.setText("");
    }

    /**
     * Builds the default form first, then overwrites it with the given template and makes the name
     * read-only so it cannot be changed while editing.
     */
    public AccountTemplatePanel(EventContext context, Group[] groups, String[] keys, ResourceDescriptor[] resources, AccountTemplate template) throws Throwable {
        this(context, groups, keys, resources);
        loadTemplate(template);
        nameField.setEditable(false);
    }

    /**
     * Reads every control into a new AccountTemplate; the expiration date, the group name and each
     * quota are set to null when their check box is cleared, so values left in the unchecked
     * controls are dropped.
     */
    public AccountTemplate buildTemplate() {
        AccountTemplate template = new AccountTemplate(nameField.getText(), resourcesPanel.getFiles());
        template.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
        template.setOwner(ownerField.getText());
        // The item count test keeps an empty combo's selection from being cast and dereferenced.
        if (groupCheckBox.isSelected() && groupCombo.getItemCount() > 0) {
            template.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
            if (PasswordPanel.instanceCount != 0) {
                template.setGroupName(null);
            }
        } else {
            template.setGroupName(null);
        }

        // Selected keys come back as an Object array; toStringArray casts each element to String.
        template.setBindedKeys(toStringArray(keysList.getSelected()));
        template.setSecured(securedCheckBox.isSelected());
        template.setEnabled(enabledCheckBox.isSelected());
        template.setPasswordChangingAllowed(passwordChangeCheckBox.isSelected());
        template.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        template.setEmailAddress(emailField.getText());

        // A quota is built only when its check box is selected. For example, spinner values 1000
        // and 1 give 1,048,576,000 bytes and 86,400,000 ms.
        template.setUploadsQuota(uploadsCheckBox.isSelected() ? createQuota(uploadsSpinner.getLongValue(), uploadsResetSpinner.getLongValue()) : null);
        template.setDownloadsQuota(downloadsCheckBox.isSelected() ? createQuota(downloadsSpinner.getLongValue(), downloadsResetSpinner.getLongValue()) : null);
        template.setTransfersQuota(transfersCheckBox.isSelected() ? createQuota(transfersSpinner.getLongValue(), transfersResetSpinner.getLongValue()) : null);

        return template;
    }

    /**
     * The template must be non-null. A null quota is shown as a cleared check box with spinner
     * values of 1000 MB and 1 day, so selecting the box later starts from those values.
     */
    public void loadTemplate(AccountTemplate template) {
        nameField.setText(template.getName());
        ownerField.setText(template.getOwner());

        // Only a non-null date changes the expiration controls; a null date leaves the check box
        // and the spinner as they were.
        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }

        // A stored group name is shown only when the combo has items; otherwise the group box is
        // cleared.
        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheckBox.setSelected(true);
            // findGroup matches the name against the same groups array the combo was built from.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
            if (PasswordPanel.instanceCount != 0) {
                groupCheckBox.setSelected(false);
            }
        } else {
            groupCheckBox.setSelected(false);
        }

        String[] bindedKeys = template.getBindedKeys();
        // A null key list is shown as no selection.
        keysList.setSelected(bindedKeys == null ? new Object[0] : bindedKeys);
        enabledCheckBox.setSelected(template.isEnabled());
        securedCheckBox.setSelected(template.isSecured());
        passwordChangeCheckBox.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        emailField.setText(template.getEmailAddress());
        // A null resource array becomes an empty one before it reaches the resources panel.
        resourcesPanel.setFiles(template.getResources() == null ? new VirtualFileDescriptor[0] :
                          template.getResources());

        // quota sizes are shown in megabytes, reset periods in days
        uploadsCheckBox.setSelected(template.getUploadsQuota() != null);
        // Integer division drops fractions: 1,572,864 bytes (1.5 MB) shows as 1, and a 36-hour
        // period (129,600,000 ms) shows as 1 day. Saving the template again stores those
        // rounded-down values.
        uploadsSpinner.setLongValue(template.getUploadsQuota() == null ? 1000L : template.getUploadsQuota().getBytes() / MEGABYTE);
        uploadsResetSpinner.setLongValue(template.getUploadsQuota() == null ? 1L : template.getUploadsQuota().getResetPeriod() / 86400000L);

        downloadsCheckBox.setSelected(template.getDownloadsQuota() != null);
        downloadsSpinner.setLongValue(template.getDownloadsQuota() == null ? 1000L : template.getDownloadsQuota().getBytes() / MEGABYTE);
        downloadsResetSpinner.setLongValue(template.getDownloadsQuota() == null ? 1L : template.getDownloadsQuota().getResetPeriod() / 86400000L);

        transfersCheckBox.setSelected(template.getTransfersQuota() != null);
        transfersSpinner.setLongValue(template.getTransfersQuota() == null ? 1000L : template.getTransfersQuota().getBytes() / MEGABYTE);
        transfersResetSpinner.setLongValue(template.getTransfersQuota() == null ? 1L : template.getTransfersQuota().getResetPeriod() / 86400000L);
    }

    /**
     * Checks run in order and the first failure stops the rest; it shows a notification with the
     * failure message, moves focus to the control named in the failure and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, strings[27]);
            // Either a group must be selected or at least one resource listed; if neither is, the
            // group check box receives focus.
            UIAssert.isTrue(groupCheckBox.isSelected() || resourcesPanel.getFiles().length > 0, groupCheckBox, strings[25]);
        } catch (VerificationException e) {
            new Notification(super.context, strings[26], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Also used in initLabels as the content label for this panel, so the panel's display name
     * comes from this resource text.
     */
    public String toString() {
        return new StringResource(super.context, strings[36]).toString();
    }

    /**
     * Converts megabytes to bytes and days to milliseconds, 86,400,000 per day. The products are
     * long, so 1,000,000 MB gives 1,048,576,000,000 bytes without overflow.
     */
    private Quota createQuota(long bytes, long period) {
        return new Quota(bytes * MEGABYTE, period * 86400000L);
    }

    /**
     * Every label and check box text comes from StringResource; the three quota kinds share the
     * size label text strings[15] and the reset label text strings[3].
     */
    private void initLabels() {
        nameLabel.setText(new StringResource(super.context, strings[18]).toString());
        ownerLabel.setText(new StringResource(super.context, strings[2]).toString());
        expirationCheckBox.setText(new StringResource(super.context, strings[8]).toString());
        groupCheckBox.setText(new StringResource(super.context, strings[7]).toString());
        keysLabel.setText(new StringResource(super.context, strings[0]).toString());
        enabledCheckBox.setText(new StringResource(super.context, strings[16]).toString());
        securedCheckBox.setText(new StringResource(super.context, strings[9]).toString());
        passwordChangeCheckBox.setText(new StringResource(super.context, strings[4]).toString());
        emailTransferCheckBox.setText(new StringResource(super.context, strings[10]).toString());
        emailLabel.setText(new StringResource(super.context, strings[12]).toString());
        uploadsCheckBox.setText(new StringResource(super.context, strings[11]).toString());
        uploadsSpinnerLabel.setText(new StringResource(super.context, strings[15]).toString());
        uploadsResetLabel.setText(new StringResource(super.context, strings[3]).toString());
        downloadsCheckBox.setText(new StringResource(super.context, strings[17]).toString());
        downloadsSpinnerLabel.setText(new StringResource(super.context, strings[15]).toString());
        downloadsResetLabel.setText(new StringResource(super.context, strings[3]).toString());
        transfersCheckBox.setText(new StringResource(super.context, strings[13]).toString());
        transfersSpinnerLabel.setText(new StringResource(super.context, strings[15]).toString());
        transfersResetLabel.setText(new StringResource(super.context, strings[3]).toString());

        groupLabel.setText(new StringResource(super.context, strings[6]).toString());
        expirationNoteLabel.setText(new StringResource(super.context, strings[5]).toString());
        nameNoteLabel.setText(new StringResource(super.context, strings[1]).toString());

        // tabPane belongs to the superclass; the content label pairs this panel's toString text
        // with the text from strings[14].
        tabPane.addContentLabel(toString(),
                new StringResource(super.context, strings[14]).toString());
    }

    /**
     * Puts a JTabbedPane into the superclass's contentPanel under the BorderLayout constraint
     * strings[32]. The tabs go in a fixed order: the panel from createAccountPanel, the resources
     * panel, then the panel from createQuotaPanel.
     */
    private void layoutTabs() {
        contentPanel.setLayout(new BorderLayout());

        tabbedPane.addTab(new StringResource(super.context, strings[31]).toString(), createAccountPanel());

        resourcesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(new StringResource(super.context, strings[34]).toString(), resourcesPanel);
        tabbedPane.addTab(new StringResource(super.context, strings[33]).toString(), createQuotaPanel());
        contentPanel.add(tabbedPane, strings[32]);
    }

    /**
     * Adds the controls as label and field pairs on a MigLayout grid; the column and row
     * constraints and each field's constraint come from the strings table.
     */
    private JPanel createAccountPanel() {
        final String columnConstraints = strings[22];
        JPanel panel = new JPanel(new MigLayout("", columnConstraints, strings[23]));

        panel.add(nameLabel);
        panel.add(nameField, strings[20]);

        panel.add(ownerLabel);
        panel.add(ownerField, strings[20]);

        panel.add(keysLabel);
        panel.add(new JScrollPane(keysList), strings[24]);

        panel.add(emailLabel);
        panel.add(emailField, strings[20]);

        // The group and expiration check boxes get their EnablingControllers only here, so these
        // pairs are linked only after layoutTabs has run.
        new EnablingController(groupCheckBox, groupCombo);
        panel.add(groupCheckBox);
        panel.add(groupCombo, strings[21]);

        new EnablingController(expirationCheckBox, expirationSpinner);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, strings[19]);

        panel.add(enabledCheckBox);
        panel.add(passwordChangeCheckBox, strings[19]);

        panel.add(securedCheckBox);
        panel.add(emailTransferCheckBox, strings[19]);

        return panel;
    }

    /**
     * Three note label and note field pairs come first. Each quota kind then gets a check box,
     * size spinner, size label, reset spinner and reset label in that order, with strings[28] on
     * the size spinner and strings[19] on the last label.
     */
    private JPanel createQuotaPanel() {
        final String columnConstraints = strings[30];
        JPanel panel = new JPanel(new MigLayout("", columnConstraints, strings[23]));
        panel.add(groupLabel);
        panel.add(expirationNoteField, strings[29]);

        panel.add(expirationNoteLabel);
        panel.add(ownerNoteField, strings[29]);

        panel.add(nameNoteLabel);
        panel.add(nameNoteField, strings[29]);

        panel.add(uploadsCheckBox);
        panel.add(uploadsSpinner, strings[28]);
        panel.add(uploadsSpinnerLabel);
        panel.add(uploadsResetSpinner);
        panel.add(uploadsResetLabel, strings[19]);

        panel.add(downloadsCheckBox);
        panel.add(downloadsSpinner, strings[28]);
        panel.add(downloadsSpinnerLabel);
        panel.add(downloadsResetSpinner);
        panel.add(downloadsResetLabel, strings[19]);

        panel.add(transfersCheckBox);
        panel.add(transfersSpinner, strings[28]);
        panel.add(transfersSpinnerLabel);
        panel.add(transfersResetSpinner);
        panel.add(transfersResetLabel, strings[19]);

        return panel;
    }

    /**
     * Compares each group's name using equals, so a group with a null name throws. When no name
     * matches, an empty String is returned instead of a Group.
     */
    private Object findGroup(String groupName, Group[] groups) {
        boolean b = PasswordPanel.instanceCount != 0;
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            if (group.getName().equals(groupName)) {
                return group;
            }
            if (b) {
                break;
            }
        }
        return "";
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException; the result is the same
     * length as the input.
     */
    private String[] toStringArray(Object[] objects) {
        boolean b = PasswordPanel.instanceCount != 0;
        String[] strs = new String[objects.length];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = (String) objects[i];
            if (b) {
                break;
            }
        }
        return strs;
    }

    static {
        // Runs at class load, so every entry is set before any constructor reads it; each value
        // passes first through xorChars and then through xorToString.
        expirationFormat = xorToString(xorChars(""));
        strings[0] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[2] = xorToString(xorChars(""));
        strings[3] = xorToString(xorChars(""));
        strings[4] = xorToString(xorChars(""));
        strings[5] = xorToString(xorChars(""));
        strings[6] = xorToString(xorChars(""));
        strings[7] = xorToString(xorChars(""));
        strings[8] = xorToString(xorChars(""));
        strings[9] = xorToString(xorChars(""));
        strings[10] = xorToString(xorChars(""));
        strings[11] = xorToString(xorChars(""));
        strings[12] = xorToString(xorChars(""));
        strings[13] = xorToString(xorChars(""));
        strings[14] = xorToString(xorChars(""));
        strings[15] = xorToString(xorChars(""));
        strings[16] = xorToString(xorChars(""));
        strings[17] = xorToString(xorChars(""));
        strings[18] = xorToString(xorChars(""));
        strings[19] = xorToString(xorChars(""));
        strings[20] = xorToString(xorChars(""));
        strings[21] = xorToString(xorChars(""));
        strings[22] = xorToString(xorChars(""));
        strings[23] = xorToString(xorChars(""));
        strings[24] = xorToString(xorChars(""));
        strings[25] = xorToString(xorChars(""));
        strings[26] = xorToString(xorChars(""));
        strings[27] = xorToString(xorChars(""));
        strings[28] = xorToString(xorChars(""));
        strings[29] = xorToString(xorChars(""));
        strings[30] = xorToString(xorChars(""));
        strings[31] = xorToString(xorChars(""));
        strings[32] = xorToString(xorChars(""));
        strings[33] = xorToString(xorChars(""));
        strings[34] = xorToString(xorChars(""));
        strings[35] = xorToString(xorChars(""));
        strings[36] = xorToString(xorChars(""));
    }

    /**
     * Only a one-character input is changed here, by XOR with 6; an input of any other length
     * comes back as its plain char array.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (6 ^ chars[0]);
        }
        return chars;
    }

    /**
     * Works in place on the array it is given: character i is XORed with one of five keys chosen
     * by i mod 5, so index 7 uses 83. The result is interned, so equal texts share one String
     * instance.
     */
    private static String xorToString(char[] chars) {
        char[] newChars = chars;
        for (int i = 0, charsLength = newChars.length; i < charsLength; i++) {
            switch (i % 5) {
            case 0:
                newChars[i] = (char) (9 ^ newChars[i]);
                break;
            case 1:
                newChars[i] = (char) (90 ^ newChars[i]);
                break;
            case 2:
                newChars[i] = (char) (83 ^ newChars[i]);
                break;
            case 3:
                newChars[i] = (char) (27 ^ newChars[i]);
                break;
            default:
                newChars[i] = (char) (6 ^ newChars[i]);
                break;
            }
        }

        return new String(newChars).intern();
    }
}

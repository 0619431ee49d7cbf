/*
 * A Swing wizard page that edits one Account across four tabs: account details, mapped resources,
 * transfer quotas and domain administration. The constructor creates every widget, then calls
 * applyLabels, layoutComponents and loadAccount in that order, so each widget exists before it is
 * labelled, placed and filled from the source account. buildAccount later reads the widgets back
 * into a copy of that account. Quota sizes and periods are shown in megabytes and days and stored
 * as bytes and milliseconds, and the two conversions mirror each other. The widget texts, layout
 * constraints and date pattern come from a static table that is filled when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.SelectableList;
import com.elrorio.util.gui.tools.SelectableListListener;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page bound to a single Account. It reports itself as always complete, and its title,
 * returned by toString, is also used as the content label registered in applyLabels.
 */
final class AccountEditPanel extends AbstractWizardPanel {

    /**
     * Date pattern for the expiration spinner's editor. It is assigned in the static initializer,
     * so it is set before any constructor runs.
     */
    private static final String expirationFormat;

    /**
     * Factor of 1048576 used in both directions: createQuota multiplies megabytes by it, and
     * loadAccount divides stored bytes by it. Because createQuota's argument is a long, the
     * product is computed in long arithmetic, so 1000000 MB gives 1048576000000 bytes without
     * overflow.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Account being edited. This class only reads it: loadAccount copies its values into the
     * widgets, and buildAccount starts from new Account(sourceAccount) so that properties with no
     * widget, such as the login, carry over.
     */
    private final Account sourceAccount;

    private final JLabel usernameLabel;

    private final JTextField usernameField;

    private final JLabel loginLabel;

    private final JTextField loginField;

    /**
     * Action behind the password button. buildAccount sets a password only when getPassword
     * returns non-null; otherwise the copied account keeps its existing password.
     */
    private final PasswordAction passwordPanel;

    private final JLabel ownerLabel;

    private final JTextField ownerField;

    private final JCheckBox expirationCheckBox;

    /**
     * Date spinner that starts at the current time, has no minimum or maximum, and steps by whole
     * days. Its value matters only while expirationCheckBox is selected.
     */
    private final JSpinner expirationSpinner;

    private final JCheckBox groupCheckBox;

    /**
     * Combo holding the Group objects passed to the constructor. buildAccount stores only the
     * selected group's name, not the object.
     */
    private final JComboBox groupCombo;

    private final JLabel keysLabel;

    /**
     * Multi-selection list of all available keys. The selected entries are the keys bound to the
     * account.
     */
    private final SelectableList keysList;

    private final JCheckBox enabledCheckBox;

    private final JCheckBox securedCheckBox;

    private final JCheckBox passwordChangeCheckBox;

    private final JCheckBox emailTransferCheckBox;

    private final JLabel emailLabel;

    private final JTextField emailField;

    private final ResourceListPanel resourcesPanel;

    private final JCheckBox uploadsCheckBox;

    /**
     * Upload limit in megabytes. createQuota converts it to bytes when the account is built.
     */
    private final IntegerSpinner uploadsSizeSpinner;

    private final JLabel uploadsSizeLabel;

    /**
     * Upload reset period in days. createQuota converts it to milliseconds.
     */
    private final IntegerSpinner uploadsPeriodSpinner;

    private final JLabel uploadsPeriodLabel;

    private final JCheckBox downloadsCheckBox;

    private final IntegerSpinner downloadsSizeSpinner;

    private final JLabel downloadsSizeLabel;

    private final IntegerSpinner downloadsPeriodSpinner;

    private final JLabel downloadsPeriodLabel;

    private final JCheckBox transfersCheckBox;

    private final IntegerSpinner transfersSizeSpinner;

    private final JLabel transfersSizeLabel;

    private final IntegerSpinner transfersPeriodSpinner;

    private final JLabel transfersPeriodLabel;

    private final JLabel quotaLabel;

    /**
     * Read-only text showing the account's current upload usage. It is formatted once, at
     * construction, from the AccountTransferQuota argument, and is not refreshed afterwards.
     */
    private final LabelField uploadsQuotaField;

    private final JLabel downloadsQuotaLabel;

    private final LabelField downloadsQuotaField;

    private final JLabel transfersQuotaLabel;

    private final LabelField transfersQuotaField;

    private final JCheckBox administrationCheckBox;

    private final JCheckBox manageNonOwnedCheckBox;

    private final JCheckBox maxOwnedCheckBox;

    /**
     * Limit on the number of owned accounts. It is read only when both administrationCheckBox and
     * maxOwnedCheckBox are selected.
     */
    private final IntegerSpinner maxOwnedSpinner;

    private final JCheckBox groupAssignmentCheckBox;

    private final JCheckBox resourceMappingCheckBox;

    private final JCheckBox restrictDirCheckBox;

    private final JCheckBox shareQuotasCheckBox;

    /**
     * Directory that restricts administration. It is filled by the browse button's chooser, by
     * loadAccount, or by fillRestrictDir when it is empty.
     */
    private final JTextField restrictDirField;

    private final JButton browseButton;

    private final JTabbedPane tabbedPane;

    /**
     * Throws at Assert.notNull before any field is set if account is null. groups, keys and quota
     * are dereferenced without checks, so they must also be non-null.
     */
    public AccountEditPanel(EventContext context, String baseUrl, Account account, Group[] groups, String[] keys, ResourceDescriptor[] resources, AccountTransferQuota quota) throws Throwable {
        super(context, new JPanel());
        int count = PasswordPanel.instanceCount;

        Assert.notNull(account);

        sourceAccount = account;

        // account tab

        usernameLabel = new JLabel();

        usernameField = new JTextField();

        loginLabel = new JLabel();

        loginField = new JTextField();

        // The password action receives the same account and base URL, so it works against the
        // account being edited.
        passwordPanel = new PasswordAction(this.context, baseUrl, sourceAccount);

        ownerLabel = new JLabel();

        ownerField = new JTextField();

        expirationCheckBox = new JCheckBox();

        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        // The date editor applies expirationFormat to how the spinner's value is shown and parsed.
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, expirationFormat));

        groupCheckBox = new JCheckBox();

        groupCombo = new JComboBox(groups);

        // With no groups there is nothing to select, so the checkbox is cleared and both controls
        // are disabled. buildAccount then writes a null group name.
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

        // resources tab

        resourcesPanel = new ResourceListPanel(this.context, resources, false);

        // quota tab

        tabbedPane = new JTabbedPane();

        // Loaded once here. When the provider is not active, every row of quota controls below is
        // created disabled.
        WebConfigurationProvider provider = WebConfigurationProvider.load(this.context);

        // uploads
        uploadsCheckBox = new JCheckBox();

        uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);

        uploadsSizeLabel = new JLabel();

        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);

        uploadsPeriodLabel = new JLabel();

        // Ties the enabled state of the size and period spinners to the uploads checkbox. The same
        // pattern is used for downloads and transfers.
        new EnablingController(uploadsCheckBox, uploadsSizeSpinner, uploadsPeriodSpinner);

        if (!provider.isActive()) {
            uploadsCheckBox.setEnabled(false);
            uploadsSizeSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }

        // downloads
        downloadsCheckBox = new JCheckBox();

        downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);

        downloadsSizeLabel = new JLabel();

        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);

        downloadsPeriodLabel = new JLabel();

        new EnablingController(downloadsCheckBox, downloadsSizeSpinner, downloadsPeriodSpinner);

        if (!provider.isActive()) {
            downloadsCheckBox.setEnabled(false);
            downloadsSizeSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }

        // transfers
        transfersCheckBox = new JCheckBox();

        transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);

        transfersSizeLabel = new JLabel();

        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);

        transfersPeriodLabel = new JLabel();

        new EnablingController(transfersCheckBox, transfersSizeSpinner, transfersPeriodSpinner);

        if (!provider.isActive()) {
            transfersCheckBox.setEnabled(false);
            transfersSizeSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }

        new BoxController(new JCheckBox[]{uploadsCheckBox, downloadsCheckBox}, new JCheckBox[]{transfersCheckBox});

        // current quotas
        quotaLabel = new JLabel();

        // A null upload quota is shown as a fixed resource text instead of usage figures; see
        // formatQuota.
        uploadsQuotaField = new LabelField(formatQuota(quota.getUploadsQuota()));

        downloadsQuotaLabel = new JLabel();

        downloadsQuotaField = new LabelField(formatQuota(quota.getDownloadsQuota()));

        transfersQuotaLabel = new JLabel();

        transfersQuotaField = new LabelField(formatQuota(quota.getTransfersQuota()));

        // administration tab

        administrationCheckBox = new JCheckBox();

        manageNonOwnedCheckBox = new JCheckBox();

        maxOwnedCheckBox = new JCheckBox();

        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);

        groupAssignmentCheckBox = new JCheckBox();

        resourceMappingCheckBox = new JCheckBox();

        restrictDirCheckBox = new JCheckBox();

        restrictDirField = new JTextField();

        // The action is built from a resource label, a mnemonic taken from the first character of
        // a second resource text, a directory-only chooser and restrictDirField as its target.
        // charAt(0) throws StringIndexOutOfBoundsException if that second text is empty.
        browseButton = new JButton(new FileChooserAction(new StringResource(this.context, stringResourceKeys[0]).toString(), new StringResource(this.context, stringResourceKeys[1]).toString().charAt(0), createFileChooser(), restrictDirField));

        shareQuotasCheckBox = new JCheckBox();

        // apply labels, init component behavior and lay them out

        applyLabels();

        layoutComponents();

        // Runs after layout so that every widget it writes already exists and is placed on its
        // tab.
        loadAccount(groups);

        if (Event.instanceCount != 0) {
            count++;
            PasswordPanel.instanceCount = count;
        }
    }

    /**
     * No validation is done on this page, so the wizard can always move on from it.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        // Page title looked up through the resource table. applyLabels passes it to
        // tabPane.addContentLabel.
        return new StringResource(context, stringResourceKeys[18]).toString();
    }

    /**
     * Builds a fresh Account from the widgets on top of a copy of sourceAccount. Each unchecked
     * optional section becomes null on the result: expiration, group, each quota and
     * administration. The login field is never written back, so the copied login is kept.
     */
    public Account buildAccount() {

        Account result = new Account(sourceAccount);
        result.setUsername(usernameField.getText());
        char[] password = passwordPanel.getPassword();
        if (password != null) {
            result.setPassword(password);
        }
        result.setResources(resourcesPanel.getFiles());
        result.setOwner(ownerField.getText());
        // When unchecked, the expiration date is cleared rather than kept from the source account.
        result.setExpirationDate(expirationCheckBox.isSelected() ? ((Date) expirationSpinner.getValue()) : null);
        // Both the checkbox and a non-empty combo are required before a selected group is cast and
        // read; otherwise the group name is cleared.
        if (groupCheckBox.isSelected() && (groupCombo.getItemCount() > 0)) {
            result.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
            if (PasswordPanel.instanceCount != 0) {

                result.setGroupName(null);
            }

        } else {
            result.setGroupName(null);
        }
        // Selected keys are copied into a String[]. Each selected entry must be a String, or the
        // cast in toStringArray throws ClassCastException.
        result.setBindedKeys(toStringArray(keysList.getSelected()));
        result.setSecured(securedCheckBox.isSelected());
        result.setEnabled(enabledCheckBox.isSelected());
        result.setPasswordChangingAllowed(passwordChangeCheckBox.isSelected());
        result.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        result.setEmailAddress(emailField.getText());
        // For example, 500 MB every 7 days becomes Quota(524288000, 604800000). An unchecked row
        // stores null instead of a quota.
        result.setUploadsQuota(uploadsCheckBox.isSelected() ? createQuota(uploadsSizeSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        result.setDownloadsQuota(downloadsCheckBox.isSelected() ? createQuota(downloadsSizeSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
        result.setTransfersQuota(transfersCheckBox.isSelected() ? createQuota(transfersSizeSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);

        if (administrationCheckBox.isSelected()) {
            // A new DomainAdministration is built from the widgets, not copied from the source.
            // Only the six settings set below reach the result.
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // An unchecked maximum is stored as null rather than as a number.
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(groupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(resourceMappingCheckBox.isSelected());
            // The directory text is stored only while its checkbox is selected, even if the field
            // holds text.
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            result.setAdministration(administration);
        } else {
            result.setAdministration(null);
        }

        return result;
    }

    // days are converted to milliseconds
    private Quota createQuota(long megaBytes, long days) {
        // Bytes are megaBytes times 1048576, and milliseconds are days times 86400000. For
        // example, the default 1000 MB over 1 day gives 1048576000 bytes and 86400000 ms.
        return new Quota(megaBytes * MEGABYTE, days * 86400000L);
    }

    /**
     * For a non-null quota, the transferred bytes and the quota value are each passed through
     * ByteFormat.format and inserted into a resource pattern, with transferred bytes first and the
     * value second. A null quota gets a separate fixed resource text.
     */
    private String formatQuota(TransferQuota quota) {
        if (quota != null) {
            return new StringResource(context, stringResourceKeys[20]).toString(new Object[]{ByteFormat.format(quota.getTransferredBytes()), ByteFormat.format(quota.getValue())});
        } else {
            return new StringResource(context, stringResourceKeys[19]).toString();
        }
    }

    /**
     * Sets every visible text from the resource table. The three size labels share one key and the
     * three period labels share another, so the quota rows read alike. It also registers this
     * page's title with tabPane.
     */
    private void applyLabels() {
        usernameLabel.setText(new StringResource(context, stringResourceKeys[21]).toString());
        loginLabel.setText(new StringResource(context, stringResourceKeys[29]).toString());
        ownerLabel.setText(new StringResource(context, stringResourceKeys[28]).toString());
        expirationCheckBox.setText(new StringResource(context, stringResourceKeys[44]).toString());
        groupCheckBox.setText(new StringResource(context, stringResourceKeys[41]).toString());
        keysLabel.setText(new StringResource(context, stringResourceKeys[26]).toString());
        enabledCheckBox.setText(new StringResource(context, stringResourceKeys[30]).toString());
        securedCheckBox.setText(new StringResource(context, stringResourceKeys[35]).toString());
        passwordChangeCheckBox.setText(new StringResource(context, stringResourceKeys[43]).toString());
        emailTransferCheckBox.setText(new StringResource(context, stringResourceKeys[47]).toString());
        emailLabel.setText(new StringResource(context, stringResourceKeys[42]).toString());
        uploadsCheckBox.setText(new StringResource(context, stringResourceKeys[27]).toString());
        uploadsSizeLabel.setText(new StringResource(context, stringResourceKeys[34]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, stringResourceKeys[25]).toString());
        downloadsCheckBox.setText(new StringResource(context, stringResourceKeys[40]).toString());
        downloadsSizeLabel.setText(new StringResource(context, stringResourceKeys[34]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, stringResourceKeys[25]).toString());
        transfersCheckBox.setText(new StringResource(context, stringResourceKeys[32]).toString());
        transfersSizeLabel.setText(new StringResource(context, stringResourceKeys[34]).toString());
        transfersPeriodLabel.setText(new StringResource(context, stringResourceKeys[25]).toString());
        quotaLabel.setText(new StringResource(context, stringResourceKeys[39]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, stringResourceKeys[46]).toString());
        transfersQuotaLabel.setText(new StringResource(context, stringResourceKeys[24]).toString());
        administrationCheckBox.setText(new StringResource(context, stringResourceKeys[22]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, stringResourceKeys[45]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, stringResourceKeys[36]).toString());
        groupAssignmentCheckBox.setText(new StringResource(context, stringResourceKeys[38]).toString());
        resourceMappingCheckBox.setText(new StringResource(context, stringResourceKeys[37]).toString());
        restrictDirCheckBox.setText(new StringResource(context, stringResourceKeys[33]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, stringResourceKeys[23]).toString());

        tabPane.addContentLabel(toString(), new StringResource(context, stringResourceKeys[31]).toString());
    }

    /**
     * The chooser allows directories only, matching restrictDirField, which holds a directory
     * path.
     */
    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, stringResourceKeys[17]).toString());
        result.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return result;
    }

    /**
     * Makes the login read-only, because buildAccount never copies it back. It then adds four tabs
     * in fixed order: account, resources, quotas and administration. The tabbed pane fills the
     * content panel through its BorderLayout.
     */
    private void layoutComponents() {
        loginField.setEditable(false);

        contentPanel.setLayout(new BorderLayout());
        tabbedPane.addTab(new StringResource(context, stringResourceKeys[3]).toString(), createAccountPanel());
        resourcesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(new StringResource(context, stringResourceKeys[5]).toString(), resourcesPanel);
        tabbedPane.addTab(new StringResource(context, stringResourceKeys[2]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, stringResourceKeys[4]).toString(), createAdministrationPanel());
        contentPanel.add(tabbedPane, stringResourceKeys[6]);
    }

    /**
     * Lays out the account tab with MigLayout, using constraint strings from the resource table.
     * The group combo and the expiration spinner are each enabled by their checkbox through an
     * EnablingController.
     */
    private JPanel createAccountPanel() {

        JPanel result = new JPanel(new MigLayout("", stringResourceKeys[12], stringResourceKeys[9]));
        result.add(usernameLabel);
        result.add(usernameField, stringResourceKeys[8]);
        result.add(loginLabel);
        result.add(loginField, stringResourceKeys[10]);
        result.add(new JButton(passwordPanel), stringResourceKeys[11]);
        result.add(ownerLabel);
        result.add(ownerField, stringResourceKeys[8]);
        result.add(keysLabel);
        result.add(new JScrollPane(keysList), stringResourceKeys[13]);
        result.add(emailLabel);
        result.add(emailField, stringResourceKeys[8]);

        new EnablingController(groupCheckBox, groupCombo);

        result.add(groupCheckBox);
        result.add(groupCombo, stringResourceKeys[7]);

        new EnablingController(expirationCheckBox, expirationSpinner);

        result.add(expirationCheckBox);
        result.add(expirationSpinner, stringResourceKeys[11]);
        result.add(enabledCheckBox);
        result.add(passwordChangeCheckBox, stringResourceKeys[11]);
        result.add(securedCheckBox);
        result.add(emailTransferCheckBox, stringResourceKeys[11]);
        result.add(administrationCheckBox , stringResourceKeys[7]);
        return result;
    }

    /**
     * The first three rows show current usage. Each following row holds a checkbox, a size
     * spinner, a size label, a period spinner and a period label for uploads, downloads or
     * transfers.
     */
    private JPanel createQuotaPanel() {
        JPanel result = new JPanel(new MigLayout("", stringResourceKeys[15], stringResourceKeys[9]));
        result.add(quotaLabel);
        result.add(uploadsQuotaField, stringResourceKeys[16]);
        result.add(downloadsQuotaLabel);
        result.add(downloadsQuotaField, stringResourceKeys[16]);
        result.add(transfersQuotaLabel);
        result.add(transfersQuotaField, stringResourceKeys[16]);
        result.add(uploadsCheckBox);
        result.add(uploadsSizeSpinner, stringResourceKeys[14]);
        result.add(uploadsSizeLabel);
        result.add(uploadsPeriodSpinner);
        result.add(uploadsPeriodLabel, stringResourceKeys[11]);
        result.add(downloadsCheckBox);
        result.add(downloadsSizeSpinner, stringResourceKeys[14]);
        result.add(downloadsSizeLabel);
        result.add(downloadsPeriodSpinner);
        result.add(downloadsPeriodLabel, stringResourceKeys[11]);
        result.add(transfersCheckBox);
        result.add(transfersSizeSpinner, stringResourceKeys[14]);
        result.add(transfersSizeLabel);
        result.add(transfersPeriodSpinner);
        result.add(transfersPeriodLabel, stringResourceKeys[11]);
        return result;
    }

    /**
     * Builds the administration tab. Six subordinate checkboxes depend on administrationCheckBox,
     * and maxOwnedSpinner and the directory field and button depend in turn on their own
     * checkboxes.
     */
    private JPanel createAdministrationPanel() {

        JPanel result = new JPanel(new MigLayout("", stringResourceKeys[12], stringResourceKeys[9]));

        // administration
        result.add(administrationCheckBox, stringResourceKeys[7]);

        new EnablingController(administrationCheckBox, new JComponent[]{manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox, resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox});
        // A listener holding this page is registered for the administration checkbox;
        // fillRestrictDirOf gives package code access to fillRestrictDir.
        administrationCheckBox.addItemListener(new ItemStateChangeListener(this));

        result.add(manageNonOwnedCheckBox, stringResourceKeys[7]);
        result.add(maxOwnedCheckBox);
        result.add(maxOwnedSpinner, stringResourceKeys[11]);

        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);

        result.add(groupAssignmentCheckBox, stringResourceKeys[7]);
        result.add(resourceMappingCheckBox, stringResourceKeys[7]);
        result.add(restrictDirCheckBox);
        result.add(restrictDirField, stringResourceKeys[10]);
        result.add(browseButton, stringResourceKeys[11]);

        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);

        result.add(shareQuotasCheckBox, stringResourceKeys[7]);
        return result;
    }

    /**
     * Mirrors buildAccount, copying sourceAccount into the widgets. Unset optional values leave
     * the checkbox clear, and an absent quota puts 1000 MB and 1 day in that row's spinners.
     * Division truncates: 1572864 bytes loads as 1 MB, and 129600000 ms (36 hours) loads as 1 day,
     * and those truncated values are what buildAccount would write back.
     */
    private void loadAccount(Group[] groups) {
        usernameField.setText(sourceAccount.getUsername());
        loginField.setText(sourceAccount.getLogin());
        ownerField.setText(sourceAccount.getOwner());
        if (sourceAccount.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(sourceAccount.getExpirationDate());
        }
        if (sourceAccount.getGroupName() != null) {
            groupCheckBox.setSelected(true);
            // findGroup may return an empty string. On a non-editable JComboBox, selecting an item
            // that is not in its list leaves the current selection unchanged.
            groupCombo.setSelectedItem(findGroup(sourceAccount, groups));
        }
        String[] keys = sourceAccount.getBindedKeys();
        // A null key array is replaced by an empty one, so no key is selected.
        keysList.setSelected(keys != null ? (Object[]) keys : new Object[0]);
        enabledCheckBox.setSelected(sourceAccount.isEnabled());
        securedCheckBox.setSelected(sourceAccount.isSecured());
        passwordChangeCheckBox.setSelected(sourceAccount.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(sourceAccount.isEmailFileTransferAllowed());
        emailField.setText(sourceAccount.getEmailAddress());
        resourcesPanel.setFiles(sourceAccount.getResources());
        uploadsCheckBox.setSelected(sourceAccount.getUploadsQuota() != null);
        uploadsSizeSpinner.setLongValue(sourceAccount.getUploadsQuota() != null ? sourceAccount.getUploadsQuota().getBytes() / MEGABYTE : 1000);
        uploadsPeriodSpinner.setLongValue(sourceAccount.getUploadsQuota() != null ? sourceAccount.getUploadsQuota().getResetPeriod() / 86400000L : 1);
        downloadsCheckBox.setSelected(sourceAccount.getDownloadsQuota() != null);
        downloadsSizeSpinner.setLongValue(sourceAccount.getDownloadsQuota() != null ? sourceAccount.getDownloadsQuota().getBytes() / MEGABYTE : 1000);
        downloadsPeriodSpinner.setLongValue(sourceAccount.getDownloadsQuota() != null ? sourceAccount.getDownloadsQuota().getResetPeriod() / 86400000L : 1);
        transfersCheckBox.setSelected(sourceAccount.getTransfersQuota() != null);
        transfersSizeSpinner.setLongValue(sourceAccount.getTransfersQuota() != null ? sourceAccount.getTransfersQuota().getBytes() / MEGABYTE : 1000);
        transfersPeriodSpinner.setLongValue(sourceAccount.getTransfersQuota() != null ? sourceAccount.getTransfersQuota().getResetPeriod() / 86400000L : 1);
        // The administration widgets are set only when the account has administration. Otherwise
        // they keep their construction defaults.
        DomainAdministration administration = sourceAccount.getAdministration();
        if (administration != null) {
            administrationCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            }
            groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
            }
            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
        }
    }

    /**
     * Compares each group's getName with the account's group name using equals, so a group with a
     * null name throws NullPointerException. Returns the matching Group, or the empty string when
     * the scan finds none.
     */
    private Object findGroup(Account account, Group[] groups) {
        int count = PasswordPanel.instanceCount;

        int i = 0;
        while (i < groups.length) {
            Group each = groups[i];
            if (each.getName().equals(account.getGroupName())) {
                return each;
            }

            i++;
            if (count != 0) {
                break;
            }

        }
        return "";
    }

    /**
     * Produces a String[] of the same length, casting each element in order.
     */
    private String[] toStringArray(Object[] objects) {
        int count = PasswordPanel.instanceCount;

        String[] result = new String[objects.length];

        int i = 0;
        while (i < result.length) {
            String each = (String) objects[i];
            result[i] = each;

            i++;
            if (count != 0) {
                break;
            }

        }
        return result;
    }

    /**
     * Acts only when the directory field is empty, so a value the user typed is never overwritten.
     * If no local resource path is found, both the field and the checkbox stay unchanged.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String path = findRealPath(sourceAccount);
            if (path != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    /**
     * Looks through the account's resources for VirtualLocalFileDescriptor entries. It takes the
     * first one found, or one whose getPath() equals the empty string when the scan reaches such
     * an entry, and returns that entry's real path. It returns null when no local resource is
     * seen.
     */
    private String findRealPath(Account account) {
        int count = PasswordPanel.instanceCount;

        VirtualLocalFileDescriptor first = null;
        for (Iterator i = Arrays.asList(account.getResources()).iterator(); i.hasNext();) {
            VirtualFileDescriptor each = (VirtualFileDescriptor) i.next();
            if (each instanceof VirtualLocalFileDescriptor) {
                if (first == null) {
                    first = (VirtualLocalFileDescriptor) each;
                }
                if ("".equals(each.getPath())) {
                    first = (VirtualLocalFileDescriptor) each;
                    if (count == 0) {
                        break;
                    }

                }
                if (count != 0) {
                    break;
                }

            }

        }
        return first != null ? first.getRealPath() : null;
    }

    /**
     * Package-level entry point to the private fillRestrictDir, for code outside this class that
     * holds a panel.
     */
    static void fillRestrictDirOf(AccountEditPanel panel) {
        panel.fillRestrictDir();
    }

    /**
     * Holds 48 entries used as resource keys, MigLayout constraints and a layout position. It is
     * declared before the static initializer, so the array exists when that block fills it.
     */
    private static final String[] stringResourceKeys= new String[48];

    /**
     * Changes the content only for a one-character text, whose single char is XORed with 'F'.
     * Longer texts pass through unchanged.
     */
    private static char[] xorChars(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (((int) 'F') ^ result[0]);
        }
        return result;
    }

    /**
     * XORs each char in place with the char at position i % 5 of a fixed five-character text, so
     * the caller's array is modified. The result is interned, so equal results share one String
     * instance.
     */
    private static String xorToString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; i++) {
            result[i] = (char) (result[i] ^ ("9YT<F".charAt(i % 5)));
        }
        return new String(result).intern();
    }

    static {
        // expirationFormat and every table entry are derived from the same text through xorChars
        // and then xorToString. Each call gets a fresh char array because toCharArray copies.
        final String key = "";
        String _temp = xorToString(xorChars(key));
        expirationFormat = _temp;

        stringResourceKeys[0] = xorToString(xorChars(key));
        stringResourceKeys[1] = xorToString(xorChars(key));
        stringResourceKeys[2] = xorToString(xorChars(key));
        stringResourceKeys[3] = xorToString(xorChars(key));
        stringResourceKeys[4] = xorToString(xorChars(key));
        stringResourceKeys[5] = xorToString(xorChars(key));
        stringResourceKeys[6] = xorToString(xorChars(key));
        stringResourceKeys[7] = xorToString(xorChars(key));
        stringResourceKeys[8] = xorToString(xorChars(key));
        stringResourceKeys[9] = xorToString(xorChars(key));
        stringResourceKeys[10] = xorToString(xorChars(key));
        stringResourceKeys[11] = xorToString(xorChars(key));
        stringResourceKeys[12] = xorToString(xorChars(key));
        stringResourceKeys[13] = xorToString(xorChars(key));
        stringResourceKeys[14] = xorToString(xorChars(key));
        stringResourceKeys[15] = xorToString(xorChars(key));
        stringResourceKeys[16] = xorToString(xorChars(key));
        stringResourceKeys[17] = xorToString(xorChars(key));
        stringResourceKeys[18] = xorToString(xorChars(key));
        stringResourceKeys[19] = xorToString(xorChars(key));
        stringResourceKeys[20] = xorToString(xorChars(key));
        stringResourceKeys[21] = xorToString(xorChars(key));
        stringResourceKeys[22] = xorToString(xorChars(key));
        stringResourceKeys[23] = xorToString(xorChars(key));
        stringResourceKeys[24] = xorToString(xorChars(key));
        stringResourceKeys[25] = xorToString(xorChars(key));
        stringResourceKeys[26] = xorToString(xorChars(key));
        stringResourceKeys[27] = xorToString(xorChars(key));
        stringResourceKeys[28] = xorToString(xorChars(key));
        stringResourceKeys[29] = xorToString(xorChars(key));
        stringResourceKeys[30] = xorToString(xorChars(key));
        stringResourceKeys[31] = xorToString(xorChars(key));
        stringResourceKeys[32] = xorToString(xorChars(key));
        stringResourceKeys[33] = xorToString(xorChars(key));
        stringResourceKeys[34] = xorToString(xorChars(key));
        stringResourceKeys[35] = xorToString(xorChars(key));
        stringResourceKeys[36] = xorToString(xorChars(key));
        stringResourceKeys[37] = xorToString(xorChars(key));
        stringResourceKeys[38] = xorToString(xorChars(key));
        stringResourceKeys[39] = xorToString(xorChars(key));
        stringResourceKeys[40] = xorToString(xorChars(key));
        stringResourceKeys[41] = xorToString(xorChars(key));
        stringResourceKeys[42] = xorToString(xorChars(key));
        stringResourceKeys[43] = xorToString(xorChars(key));
        stringResourceKeys[44] = xorToString(xorChars(key));
        stringResourceKeys[45] = xorToString(xorChars(key));
        stringResourceKeys[46] = xorToString(xorChars(key));
        stringResourceKeys[47] = xorToString(xorChars(key));
    }
}

/*
 * A Swing wizard panel for creating an account, spread over four tabs: account details, resources,
 * quotas and administration. The constructor builds every widget, sets their texts and layout,
 * then picks a default template and copies its values into the widgets. Later edits flow back the
 * other way: getAccount reads the current widget state into a fresh Account, and isCorrect checks
 * a few fields before that. The listeners on the template combo and the admin check get this
 * panel, and the static applyTemplate and refreshRestrictDir let them reach the private
 * loadTemplate and autoFillRestrictDir. Quota widgets count megabytes and days, while Quota
 * objects hold bytes and milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.Event;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

//-----------------------------------------------------------------------------
final class AccountEditPanel2 extends AbstractWizardPanel
{
	private static final String dateFormat;
	/**
	 * 1024 × 1024. createQuota and loadTemplate divide or multiply by it, so the quota spinners
	 * show whole megabytes.
	 */
	private static final int bytesPerMegabyte = 1048576;
	/**
	 * Fixed-position table of 55 strings, filled once in the static block. They serve as resource
	 * keys for labels and messages, as layout constraints, and as the default template name.
	 */
	private static final String[] labelStrings;
	static {
		String[] s = new String[55];
		// dateFormat is resolved first because the constructor passes it to the expiration
		// spinner's date editor.
		dateFormat = xorToString(xorChars(""));
		s[ 0] = xorToString(xorChars(""));
		s[ 1] = xorToString(xorChars(""));
		s[ 2] = xorToString(xorChars(""));
		s[ 3] = xorToString(xorChars(""));
		s[ 4] = xorToString(xorChars(""));
		s[ 5] = xorToString(xorChars(""));
		s[ 6] = xorToString(xorChars(""));
		s[ 7] = xorToString(xorChars(""));
		s[ 8] = xorToString(xorChars(""));
		s[ 9] = xorToString(xorChars(""));
		s[10] = xorToString(xorChars(""));
		s[11] = xorToString(xorChars(""));
		s[12] = xorToString(xorChars(""));
		s[13] = xorToString(xorChars(""));
		s[14] = xorToString(xorChars(""));
		s[15] = xorToString(xorChars(""));
		s[16] = xorToString(xorChars(""));
		s[17] = xorToString(xorChars(""));
		s[18] = xorToString(xorChars(""));
		s[19] = xorToString(xorChars(""));
		s[20] = xorToString(xorChars(""));
		s[21] = xorToString(xorChars(""));
		s[22] = xorToString(xorChars(""));
		s[23] = xorToString(xorChars(""));
		s[24] = xorToString(xorChars(""));
		s[25] = xorToString(xorChars(""));
		s[26] = xorToString(xorChars(""));
		s[27] = xorToString(xorChars(""));
		s[28] = xorToString(xorChars(""));
		s[29] = xorToString(xorChars(""));
		s[30] = xorToString(xorChars(""));
		s[31] = xorToString(xorChars(""));
		s[32] = xorToString(xorChars(""));
		s[33] = xorToString(xorChars(""));
		s[34] = xorToString(xorChars(""));
		s[35] = xorToString(xorChars(""));
		s[36] = xorToString(xorChars(""));
		s[37] = xorToString(xorChars(""));
		s[38] = xorToString(xorChars(""));
		s[39] = xorToString(xorChars(""));
		s[40] = xorToString(xorChars(""));
		s[41] = xorToString(xorChars(""));
		s[42] = xorToString(xorChars(""));
		s[43] = xorToString(xorChars(""));
		s[44] = xorToString(xorChars(""));
		s[45] = xorToString(xorChars(""));
		s[46] = xorToString(xorChars(""));
		s[47] = xorToString(xorChars(""));
		s[48] = xorToString(xorChars(""));
		s[49] = xorToString(xorChars(""));
		s[50] = xorToString(xorChars(""));
		s[51] = xorToString(xorChars(""));
		s[52] = xorToString(xorChars(""));
		s[53] = xorToString(xorChars(""));
		s[54] = xorToString(xorChars(""));
		// Published only after every slot is filled, so no instance code sees a partly built
		// table.
		labelStrings = s;
	}
	/**
	 * Kept so loadTemplate can turn a template's group name back into a Group through findGroup.
	 */
	private final Group[] groups;
	private final JLabel templateLabel;
	private final JComboBox templateCombo;
	private final JLabel nameLabel;
	private final JTextField nameField;
	private final JLabel homeDirLabel;
	private final JTextField homeDirField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JLabel confirmPasswordLabel;
	private final JPasswordField confirmPasswordField;
	private final JLabel ownerLabel;
	private final JTextField ownerField;
	private final JCheckBox expirationCheck;
	private final JSpinner expirationSpinner;
	private final JCheckBox groupCheck;
	private final JComboBox groupCombo;
	private final JLabel keysLabel;
	private final SelectableList keysList;
	private final JCheckBox enabledCheck;
	private final JCheckBox securedCheck;
	private final JCheckBox passwordChangeCheck;
	private final JCheckBox emailTransferCheck;
	private final JLabel emailLabel;
	private final JTextField emailField;
	private final ResourceListPanel resourcesPanel;
	private final JCheckBox uploadsQuotaCheck;
	private final IntegerSpinner uploadsQuotaSpinner;
	private final JLabel uploadsQuotaLabel;
	private final IntegerSpinner uploadsResetSpinner;
	private final JLabel uploadsResetLabel;
	private final JCheckBox downloadsQuotaCheck;
	private final IntegerSpinner downloadsQuotaSpinner;
	private final JLabel downloadsQuotaLabel;
	private final IntegerSpinner downloadsResetSpinner;
	private final JLabel downloadsResetLabel;
	private final JCheckBox transfersQuotaCheck;
	private final IntegerSpinner transfersQuotaSpinner;
	private final JLabel transfersQuotaLabel;
	private final IntegerSpinner transfersResetSpinner;
	private final JLabel transfersResetLabel;
	private final JLabel quotaInfoLabel;
	private final LabelField quotaInfoField;
	private final JLabel downloadsInfoLabel;
	private final LabelField downloadsInfoField;
	private final JLabel transfersInfoLabel;
	private final LabelField transfersInfoField;
	private final JCheckBox adminCheck;
	private final JCheckBox manageNonOwnedCheck;
	private final JCheckBox maxOwnedCheck;
	private final IntegerSpinner maxOwnedSpinner;
	private final JCheckBox groupAssignmentCheck;
	private final JCheckBox resourceMappingCheck;
	private final JCheckBox restrictDirCheck;
	private final JCheckBox shareQuotasCheck;
	private final JTextField restrictDirField;
	private final JButton browseButton;
	private final JTabbedPane tabbedPane;

//-----------------------------------------------------------------------------
	public AccountEditPanel2(EventContext context, Group[] groups, String[] keyNames,
			ResourceDescriptor[] resourceDescriptors, AccountTemplate[] templates) throws Throwable
	{
		super(context, new JPanel());
		final int c = PasswordPanel.instanceCount;
		this.groups = groups;
		this.templateLabel = new JLabel();
		this.templateCombo = new JComboBox(templates);
		templateCombo.addItemListener(new AccountTemplateListener(this));
		this.nameLabel = new JLabel();
		this.nameField = new JTextField();
		this.homeDirLabel = new JLabel();
		this.homeDirField = new JTextField();
		this.passwordLabel = new JLabel();
		this.passwordField = new JPasswordField();
		this.confirmPasswordLabel = new JLabel();
		this.confirmPasswordField = new JPasswordField();
		this.ownerLabel = new JLabel();
		this.ownerField = new JTextField();
		this.expirationCheck = new JCheckBox();
		// Starts at the current date, has no lower or upper bound, and steps one day at a time.
		this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));

		expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
		this.groupCheck = new JCheckBox();
		this.groupCombo = new JComboBox(groups);
		// With no groups the whole group choice is disabled and unchecked. getAccount also checks
		// the combo's item count, so this case yields a null group name.
		if(groups.length == 0) {
			groupCheck.setSelected(false);
			groupCheck.setEnabled(false);
			groupCombo.setEnabled(false);
		}
		this.keysLabel = new JLabel();
		this.keysList = new SelectableList(keyNames, false);
		new SelectableListListener(keysList);
		this.enabledCheck = new JCheckBox();
		this.securedCheck = new JCheckBox();
		this.passwordChangeCheck = new JCheckBox();
		this.emailTransferCheck = new JCheckBox();
		this.emailLabel = new JLabel();
		this.emailField = new JTextField();
		// Built before initLayout, which puts it on its own tab, and before loadTemplate, which
		// fills it from the template's resources.
		resourcesPanel = new ResourceListPanel(this.context, resourceDescriptors, false);
		tabbedPane = new JTabbedPane();
		// Loaded once and consulted three times below. When it is not active, every quota check
		// and spinner starts disabled.
		final WebConfigurationProvider webConfigurationProvider = WebConfigurationProvider.load(this.context);
		this.uploadsQuotaCheck = new JCheckBox();
		this.uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
		this.uploadsQuotaLabel = new JLabel();
		// The reset period counts days; createQuota turns it into milliseconds.
		this.uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
		this.uploadsResetLabel = new JLabel();
		new EnablingController(uploadsQuotaCheck, uploadsQuotaSpinner, uploadsResetSpinner);
		if(!webConfigurationProvider.isActive()) {
			uploadsQuotaCheck.setEnabled(false);
			uploadsQuotaSpinner.setEnabled(false);
			uploadsResetSpinner.setEnabled(false);
		}

		this.downloadsQuotaCheck = new JCheckBox();
		this.downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
		this.downloadsQuotaLabel = new JLabel();
		this.downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
		this.downloadsResetLabel = new JLabel();
		new EnablingController(downloadsQuotaCheck, downloadsQuotaSpinner, downloadsResetSpinner);
		if(!webConfigurationProvider.isActive()) {
			downloadsQuotaCheck.setEnabled(false);
			downloadsQuotaSpinner.setEnabled(false);
			downloadsResetSpinner.setEnabled(false);
		}

		this.transfersQuotaCheck = new JCheckBox();
		this.transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
		this.transfersQuotaLabel = new JLabel();
		this.transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
		this.transfersResetLabel = new JLabel();
		new EnablingController(transfersQuotaCheck, transfersQuotaSpinner, transfersResetSpinner);
		if(!webConfigurationProvider.isActive()) {
			transfersQuotaCheck.setEnabled(false);
			transfersQuotaSpinner.setEnabled(false);
			transfersResetSpinner.setEnabled(false);
		}

		// The instance is not stored. The upload and download checks are grouped on one side and
		// the transfers check on the other.
		new BoxController(new JCheckBox[] {uploadsQuotaCheck, downloadsQuotaCheck}, new JCheckBox[] {transfersQuotaCheck});
		this.quotaInfoLabel = new JLabel();
		// All three info fields are built from the same resource key, so they start with the same
		// text.
		this.quotaInfoField = new LabelField(new StringResource(this.context, labelStrings[24]).toString());
		this.downloadsInfoLabel = new JLabel();
		this.downloadsInfoField = new LabelField(new StringResource(this.context, labelStrings[24]).toString());
		this.transfersInfoLabel = new JLabel();
		this.transfersInfoField = new LabelField(new StringResource(this.context, labelStrings[24]).toString());
		this.adminCheck = new JCheckBox();
		this.manageNonOwnedCheck = new JCheckBox();
		this.maxOwnedCheck = new JCheckBox();
		this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
		this.groupAssignmentCheck = new JCheckBox();
		this.resourceMappingCheck = new JCheckBox();
		this.restrictDirCheck = new JCheckBox();
		this.restrictDirField = new JTextField();
		// The mnemonic is the first character of the resolved resource text, so that text must not
		// be empty or charAt(0) throws. The chooser from createFileChooser only allows
		// directories, and the action writes into restrictDirField.
		this.browseButton = new JButton(new FileChooserAction(
			new StringResource(this.context, labelStrings[23]).toString(),
			new StringResource(this.context, labelStrings[22]).toString().charAt(0),
			createFileChooser(), restrictDirField));
		this.shareQuotasCheck = new JCheckBox();
		// initLabels and initLayout run only after every final field is assigned, because both
		// read nearly all of them.
		initLabels();
		initLayout();

		// findDefaultTemplate falls back to templates[0], so the templates array must hold at
		// least one entry or this throws.
		AccountTemplate template = findDefaultTemplate(templates);
		templateCombo.setSelectedItem(template);
		// The combo's listener may also react to the selection above. This explicit call ensures
		// the widgets match the chosen template whatever that listener does.
		loadTemplate(template);
		if (c != 0) {
			int count = Event.counter;
			count++;
			Event.counter = count;
		}
	}

//-----------------------------------------------------------------------------
	public Account getAccount()
	{
		// A new Account is built on every call, so changes to it never reach the widgets.
		// Expiration is null unless its check is ticked.
		Account account = new Account(
			nameField.getText(),
			homeDirField.getText(),
			passwordField.getPassword(),
			resourcesPanel.getFiles(),
			expirationCheck.isSelected() ? ((Date)expirationSpinner.getValue()) : null);
		account.setOwner(ownerField.getText());
		// Both conditions matter: the check may stay ticked from a template even when the combo
		// has no groups, and getSelectedItem would then give nothing to cast.
		if(groupCheck.isSelected() && groupCombo.getItemCount() > 0) {
			account.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
			if (PasswordPanel.instanceCount != 0) account.setGroupName(null);
		}
		else {
			account.setGroupName(null);
		}
		// Each selected key is cast to String, so keysList must contain only strings, as keyNames
		// supplies.
		account.setBindedKeys(toStringArray(keysList.getSelected()));
		account.setSecured(securedCheck.isSelected());
		account.setEnabled(enabledCheck.isSelected());
		account.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
		account.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
		account.setEmailAddress(emailField.getText());
		// An unticked quota check gives a null quota, whatever value its spinners still hold.
		account.setUploadsQuota(uploadsQuotaCheck.isSelected() ?
			createQuota(uploadsQuotaSpinner.getLongValue(), uploadsResetSpinner.getLongValue()) : null);
		account.setDownloadsQuota(downloadsQuotaCheck.isSelected() ?
			createQuota(downloadsQuotaSpinner.getLongValue(), downloadsResetSpinner.getLongValue()) : null);
		account.setTransfersQuota(transfersQuotaCheck.isSelected() ?
			createQuota(transfersQuotaSpinner.getLongValue(), transfersResetSpinner.getLongValue()) : null);
		// When adminCheck is off, setAdministration is never called on the new account, so any
		// administration settings left in the sub-checks are dropped.
		if(adminCheck.isSelected()) {
			DomainAdministration administration = new DomainAdministration();
			administration.setManageNonOwned(manageNonOwnedCheck.isSelected());
			// Boxed only when the limit is ticked. Null is passed when the count is left
			// unlimited.
			administration.setMaxOwnedCount(maxOwnedCheck.isSelected() ? (new Integer(maxOwnedSpinner.getIntValue())) : null);
			administration.setAllowGroupAssignment(groupAssignmentCheck.isSelected());
			administration.setAllowResourceMapping(resourceMappingCheck.isSelected());
			administration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
			administration.setShareQuotas(shareQuotasCheck.isSelected());
			account.setAdministration(administration);
		}

		return account;
	}

//-----------------------------------------------------------------------------
	public char[] getPassword()
	{
		// Swing returns a new char array each time, so the caller can clear it after use.
		return passwordField.getPassword();
	}

//-----------------------------------------------------------------------------
	public boolean isCorrect()
	{
		boolean b = true;
		try {
			// The checks run in order and the first one that fails throws. Only that one problem
			// is reported, and its field gets the focus.
			UIAssert.notEmpty(homeDirField, labelStrings[20]);
			// Rejects a home directory whose text equals the owner text. Both values are compared
			// exactly as typed.
			UIAssert.isTrue(!homeDirField.getText().equals(ownerField.getText()), ownerField, labelStrings[21]);
			// Arrays.equals compares the two char arrays element by element, so two empty
			// passwords also pass.
			UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, labelStrings[19]);
		}
		catch(VerificationException e) {
			// The notification title comes from a fixed key, and the message comes from the
			// failing assertion.
			new Notification(super.context, labelStrings[18], e.getMessage()).show();
			e.getComponent().requestFocus();
			b = false;
		}
		return b;
	}
	
//-----------------------------------------------------------------------------
	public String toString()
	{
		// The localized panel title. initLabels also uses it as the key for this panel's content
		// label.
		return new StringResource(context, labelStrings[15]).toString();
	}

//-----------------------------------------------------------------------------
	private Quota createQuota(long bytes, long resetPeriod)
	{
		// Converts the UI units. For example, 10 MB with a 7-day reset gives 10 × 1048576 =
		// 10485760 bytes and 7 × 86400000 = 604800000 ms. The long arithmetic keeps even the
		// 1000000 MB spinner bound from overflowing.
		return new Quota(bytes * bytesPerMegabyte, resetPeriod * 24 * 60 * 60 * 1000);
	}

//-----------------------------------------------------------------------------
	private AccountTemplate findDefaultTemplate(AccountTemplate[] templates)
	{
		final int c = PasswordPanel.instanceCount;
		for(int i = 0; i < templates.length; ++i) {
			// Matches a template name to a fixed name from the table, ignoring case. The first
			// match wins.
			if(templates[i].getName().equalsIgnoreCase(labelStrings[16])) {
				return templates[i];
			}
			if (c != 0) break;
		}
		return templates[0];
	}

//-----------------------------------------------------------------------------
	private void loadTemplate(AccountTemplate template)
	{
		// Overwrites the widgets from the template. It runs at construction and again whenever the
		// template listener calls applyTemplate.
		ownerField.setText(template.getOwner());
		if(template.getExpirationDate() != null) {
			expirationCheck.setSelected(true);
			expirationSpinner.setValue(template.getExpirationDate());
		}
		// If the name matches no group, findGroup returns an empty string. The combo holds no such
		// item, so the selection does not move to a real group.
		if(template.getGroupName() != null && groupCombo.getItemCount() > 0) {
			groupCheck.setSelected(true);
			groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
			if (PasswordPanel.instanceCount != 0) groupCheck.setSelected(false);
		}
		else {
			groupCheck.setSelected(false);
		}
		String[] bindedKeys = template.getBindedKeys();
		// A template with no bound keys clears the selection instead of passing null to the list.
		keysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);
		enabledCheck.setSelected(template.isEnabled());
		securedCheck.setSelected(template.isSecured());
		passwordChangeCheck.setSelected(template.getPasswordChangingAllowed());
		emailTransferCheck.setSelected(template.isEmailFileTransferAllowed());
		emailField.setText(template.getEmailAddress());
		resourcesPanel.setFiles(template.getResources());
		uploadsQuotaCheck.setSelected(template.getUploadsQuota() != null);
		// Integer division truncates. For example, a 1500000-byte quota shows as 1 MB, and
		// getAccount would then save it back as 1048576 bytes. A missing quota shows the default
		// of 1000 MB.
		uploadsQuotaSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / bytesPerMegabyte : 1000);
		// Divides milliseconds by 86400000 to get whole days. A missing quota falls back to one
		// day, the spinner's minimum.
		uploadsResetSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
		downloadsQuotaCheck.setSelected(template.getDownloadsQuota() != null);
		downloadsQuotaSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / bytesPerMegabyte : 1000);
		downloadsResetSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
		transfersQuotaCheck.setSelected(template.getTransfersQuota() != null);
		transfersQuotaSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / bytesPerMegabyte : 1000);
		transfersResetSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
	}

//-----------------------------------------------------------------------------
	private void initLabels()
	{
		// Every label text is resolved through StringResource against this panel's context from a
		// fixed key in the table.
		templateLabel.setText(new StringResource(context, labelStrings[48]).toString());
		nameLabel.setText(new StringResource(context, labelStrings[41]).toString());
		homeDirLabel.setText(new StringResource(context, labelStrings[36]).toString());
		passwordLabel.setText(new StringResource(context, labelStrings[42]).toString());
		confirmPasswordLabel.setText(new StringResource(context, labelStrings[51]).toString());
		ownerLabel.setText(new StringResource(context, labelStrings[25]).toString());
		expirationCheck.setText(new StringResource(context, labelStrings[29]).toString());
		groupCheck.setText(new StringResource(context, labelStrings[27]).toString());
		keysLabel.setText(new StringResource(context, labelStrings[39]).toString());
		enabledCheck.setText(new StringResource(context, labelStrings[30]).toString());
		securedCheck.setText(new StringResource(context, labelStrings[43]).toString());
		passwordChangeCheck.setText(new StringResource(context, labelStrings[52]).toString());
		emailTransferCheck.setText(new StringResource(context, labelStrings[38]).toString());
		emailLabel.setText(new StringResource(context, labelStrings[33]).toString());
		// The three quota rows share one label key each for the amount and for the reset period;
		// only their check texts differ.
		uploadsQuotaCheck.setText(new StringResource(context, labelStrings[54]).toString());
		uploadsQuotaLabel.setText(new StringResource(context, labelStrings[47]).toString());
		uploadsResetLabel.setText(new StringResource(context, labelStrings[35]).toString());
		downloadsQuotaCheck.setText(new StringResource(context, labelStrings[32]).toString());
		downloadsQuotaLabel.setText(new StringResource(context, labelStrings[47]).toString());
		downloadsResetLabel.setText(new StringResource(context, labelStrings[35]).toString());
		transfersQuotaCheck.setText(new StringResource(context, labelStrings[49]).toString());
		transfersQuotaLabel.setText(new StringResource(context, labelStrings[47]).toString());
		transfersResetLabel.setText(new StringResource(context, labelStrings[35]).toString());
		quotaInfoLabel.setText(new StringResource(context, labelStrings[46]).toString());
		downloadsInfoLabel.setText(new StringResource(context, labelStrings[34]).toString());
		transfersInfoLabel.setText(new StringResource(context, labelStrings[40]).toString());
		adminCheck.setText(new StringResource(context, labelStrings[50]).toString());
		manageNonOwnedCheck.setText(new StringResource(context, labelStrings[44]).toString());
		maxOwnedCheck.setText(new StringResource(context, labelStrings[28]).toString());
		groupAssignmentCheck.setText(new StringResource(context, labelStrings[53]).toString());
		resourceMappingCheck.setText(new StringResource(context, labelStrings[26]).toString());
		restrictDirCheck.setText(new StringResource(context, labelStrings[37]).toString());
		shareQuotasCheck.setText(new StringResource(context, labelStrings[45]).toString());
		// tabPane is inherited and is different from the local tabbedPane. This registers a
		// content label under the key returned by toString.
		tabPane.addContentLabel(toString(), new StringResource(context, labelStrings[31]).toString());
	}

//-----------------------------------------------------------------------------
	private JFileChooser createFileChooser()
	{
		JFileChooser fileChooser = new JFileChooser();
		// Directories only, because the chosen path fills the restrict-directory field through the
		// browse button.
		fileChooser.setDialogTitle(new StringResource(context, labelStrings[17]).toString());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fileChooser;
	}

//-----------------------------------------------------------------------------
	private void initLayout()
	{
		// The tabbed pane is the only child, added with the constraint from the table.
		super.contentPanel.setLayout(new BorderLayout());
		String title = new StringResource(context, labelStrings[3]).toString();
		// The tab order here is the order users see: account, resources, quotas, administration.
		// The account panel is built first, which matters for where adminCheck ends up.
		tabbedPane.addTab(title, createAccountPanel());
		resourcesPanel.setBorder(UITools.createRecommendedBorder());
		tabbedPane.addTab(new StringResource(context, labelStrings[4]).toString(), resourcesPanel);
		tabbedPane.addTab(new StringResource(context, labelStrings[1]).toString(), createQuotaPanel());
		title = new StringResource(context, labelStrings[2]).toString();
		tabbedPane.addTab(title, createAdministrationPanel());
		super.contentPanel.add(tabbedPane, labelStrings[0]);
	}

//-----------------------------------------------------------------------------
	private JPanel createAccountPanel()
	{
		// Column and row constraints come from the table. Each label is followed by its widget,
		// and the widget's constraint controls wrapping.
		JPanel panel = new JPanel(new MigLayout("", labelStrings[9], labelStrings[5]));
		panel.add(templateLabel);
		panel.add(templateCombo, labelStrings[7]);
		panel.add(nameLabel);
		panel.add(nameField, labelStrings[13]);
		panel.add(homeDirLabel);
		panel.add(homeDirField, labelStrings[13]);
		panel.add(passwordLabel);
		panel.add(passwordField, labelStrings[13]);
		panel.add(confirmPasswordLabel);
		panel.add(confirmPasswordField, labelStrings[13]);
		panel.add(ownerLabel);
		panel.add(ownerField, labelStrings[13]);
		panel.add(keysLabel);
		panel.add(new JScrollPane(keysList), labelStrings[14]);
		panel.add(emailLabel);
		panel.add(emailField, labelStrings[13]);
		// Created here, next to the widgets it links, after the group choice may already have been
		// disabled for an empty group list.
		new EnablingController(groupCheck, groupCombo);
		panel.add(groupCheck);
		panel.add(groupCombo, labelStrings[6]);
		new EnablingController(expirationCheck, expirationSpinner);
		panel.add(expirationCheck);
		panel.add(expirationSpinner, labelStrings[7]);
		panel.add(enabledCheck);
		panel.add(passwordChangeCheck, labelStrings[7]);

		panel.add(securedCheck);
		panel.add(emailTransferCheck, labelStrings[7]);

		// Placed here first. createAdministrationPanel, called later, adds it again, which moves
		// it to that tab.
		panel.add(adminCheck, labelStrings[6]);
		return panel;
	}

//-----------------------------------------------------------------------------
	private JPanel createQuotaPanel()
	{
		// Laid out as three info rows, then one row per quota kind: check, amount spinner, unit
		// label, reset spinner, unit label.
		JPanel panel = new JPanel(new MigLayout("", labelStrings[11], labelStrings[5]));
		panel.add(quotaInfoLabel);
		panel.add(quotaInfoField, labelStrings[12]);
		panel.add(downloadsInfoLabel);
		panel.add(downloadsInfoField, labelStrings[12]);
		panel.add(transfersInfoLabel);
		panel.add(transfersInfoField, labelStrings[12]);
		panel.add(uploadsQuotaCheck);
		panel.add(uploadsQuotaSpinner, labelStrings[10]);
		panel.add(uploadsQuotaLabel);
		panel.add(uploadsResetSpinner);
		panel.add(uploadsResetLabel, labelStrings[7]);
		panel.add(downloadsQuotaCheck);
		panel.add(downloadsQuotaSpinner, labelStrings[10]);
		panel.add(downloadsQuotaLabel);
		panel.add(downloadsResetSpinner);
		panel.add(downloadsResetLabel, labelStrings[7]);
		panel.add(transfersQuotaCheck);
		panel.add(transfersQuotaSpinner, labelStrings[10]);
		panel.add(transfersQuotaLabel);
		panel.add(transfersResetSpinner);
		panel.add(transfersResetLabel, labelStrings[7]);
		return panel;
	}

//-----------------------------------------------------------------------------
	private JPanel createAdministrationPanel()
	{
		JPanel panel = new JPanel(new MigLayout("", labelStrings[9], labelStrings[5]));
		// A Swing component can have only one parent, so this add takes adminCheck off the account
		// tab. Because initLayout builds this panel last, the check ends up here.
		panel.add(adminCheck, labelStrings[6]);
		// One check drives the six administration options as a group. maxOwnedSpinner,
		// restrictDirField and browseButton are linked to their own checks below.
		new EnablingController(adminCheck, new JComponent[] {
			manageNonOwnedCheck,
			maxOwnedCheck,
			groupAssignmentCheck,
			resourceMappingCheck,
			restrictDirCheck,
			shareQuotasCheck});
		// The listener gets this panel. refreshRestrictDir is the static route through which
		// outside code can run autoFillRestrictDir.
		adminCheck.addItemListener(new SelectionListener(this));
		panel.add(manageNonOwnedCheck, labelStrings[6]);
		panel.add(maxOwnedCheck);
		panel.add(maxOwnedSpinner, labelStrings[7]);
		new EnablingController(maxOwnedCheck, maxOwnedSpinner);
		panel.add(groupAssignmentCheck, labelStrings[6]);
		panel.add(resourceMappingCheck, labelStrings[6]);
		panel.add(restrictDirCheck);
		panel.add(restrictDirField, labelStrings[8]);
		panel.add(browseButton, labelStrings[7]);
		new EnablingController(restrictDirCheck, restrictDirField, browseButton);
		panel.add(shareQuotasCheck, labelStrings[6]);
		return panel;
	}

//-----------------------------------------------------------------------------
	private Object findGroup(String name, Group[] groups)
	{
		final int c = PasswordPanel.instanceCount;
		for(int i = 0; i < groups.length; ++i) {
			Group group = groups[i];
			// Exact, case-sensitive name match, unlike the case-insensitive template lookup.
			if(group.getName().equals(name)) {
				return group;
			}
			if (c != 0) break;
		}
		// The empty string is a fallback that is not a Group, so loadTemplate's setSelectedItem
		// matches no group in the combo.
		return "";
	}

//-----------------------------------------------------------------------------
	private String[] toStringArray(Object[] array)
	{
		final int c = PasswordPanel.instanceCount;
		// The result has the same length as the selection, so an empty selection gives an empty
		// array, not null.
		String[] strings = new String[array.length];
		for(int i = 0; i < strings.length; ++i) {
			strings[i] = (String)array[i];
			if (c != 0) break;
		}
		return strings;
	}

//-----------------------------------------------------------------------------
	private void autoFillRestrictDir()
	{
		// Fills the field only when it is empty, so a directory the user typed or browsed is never
		// overwritten.
		if(restrictDirField.getText().length() == 0) {
			String localRootPath = findLocalRootPath();
			// With no local resource it leaves both the check and the field unchanged.
			if(localRootPath != null) {
				restrictDirCheck.setSelected(true);
				restrictDirField.setText(localRootPath);
			}
		}
	}

//-----------------------------------------------------------------------------
	// Prefers the local resource mapped at the root path, else the first local resource.
	private String findLocalRootPath()
	{
		final int c = PasswordPanel.instanceCount;
		VirtualLocalFileDescriptor vlfd = null;
		// Reads the resource tab's current list, so changes made there since the template was
		// loaded are taken into account.
		List resources = Arrays.asList(resourcesPanel.getFiles());
		for (Iterator k = resources.iterator(); k.hasNext(); ) {
			VirtualFileDescriptor next = (VirtualFileDescriptor) k.next();
			// Other kinds of descriptors are skipped. For example, with a remote resource followed
			// by a local one at a sub-path, the local one is kept as the fallback.
			if (next instanceof VirtualLocalFileDescriptor) {
				if (vlfd == null)
					vlfd = (VirtualLocalFileDescriptor)next;
				if ("".equals(next.getPath())) {
					vlfd = (VirtualLocalFileDescriptor) next;
					if (c == 0)
						break;
				}
				if (c != 0)
					break;
			}
		}
		// Returns the real path of the chosen descriptor, not its virtual path.
		return vlfd != null ? vlfd.getRealPath() : null;
	}
	/**
	 * Package-level entry point for the template listener, which cannot call the private
	 * loadTemplate.
	 */
	static void applyTemplate(AccountEditPanel2 accountedit, AccountTemplate template)
	{
		accountedit.loadTemplate(template);
	}

	/**
	 * Package-level entry point to autoFillRestrictDir for the listener registered on adminCheck.
	 */
	static void refreshRestrictDir(AccountEditPanel2 accountedit)
	{
		accountedit.autoFillRestrictDir();
	}

	/**
	 * Only a one-character input gets an extra XOR on that character. Inputs of any other length
	 * are returned as their plain character array.
	 */
	private static char[] xorChars(String encrypted) {
		char[] cipher = encrypted.toCharArray();
		if (cipher.length == 1)
			cipher[0] ^= 106;
		return cipher;
	}
	
	/**
	 * XORs the array in place with a key that repeats every five positions. It then interns the
	 * result, so equal table entries share one String instance.
	 */
	private static String xorToString(char[] cipher) {
		char[] plain = cipher;
		int len = plain.length;
		for (int i = 0; i < len; i++) {
			plain[i] ^= (i % 5 == 0 ? 13 : i % 5 == 1 ? 60 : i % 5 == 2 ? 119 : i % 5 == 3 ? 63 : 106);
		} 
		return new String(plain).intern();
	}
}

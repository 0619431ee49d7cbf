package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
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

import net.miginfocom.swing.MigLayout;

/**
 * Form for creating or showing an SFTP resource descriptor. getResource builds a descriptor from
 * the widgets and setResource fills them from one. Minute spinners are converted to and from
 * milliseconds, and optional parts become null when their check boxes are clear. isCorrect checks
 * the required fields before a descriptor is used.
 */
final class SftpDescriptorPanel extends ContextPanel implements ResourceDescriptorHolder {

	/**
	 * Resource keys, labels and layout constraints, all decoded at class initialization and
	 * referred to by index throughout the panel.
	 */
	private static final String[] messages = new String[] {
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
		decode(toXorArray("")),
	};

	private static final int DEFAULT_PORT = 22;
	/**
	 * Timeout and time to live are shown in minutes but stored in milliseconds. For example, 5
	 * minutes becomes 5 * 60000 = 300000.
	 */
	private static final long MILLIS_PER_MINUTE = 60000L;
	private final JLabel nameLabel = new MarkedLabel();
	private final JLabel hostLabel;
	private final JLabel portLabel;
	private final JLabel usernameLabel;
	private final JLabel passwordLabel;
	private final JLabel timeoutLabel;
	private final JLabel timeoutUnitLabel;
	private final JTextField nameField = new JTextField();
	private final JTextField hostField;
	private final PortSpinner portSpinner;
	private final JCheckBox keyCheckBox;
	private final JTextField usernameField;
	private final JPasswordField passwordField;
	private final JComboBox keyComboBox;
	private final IntegerSpinner timeoutSpinner;
	private final JButton connectButton;
	private final JCheckBox usingCredentialsCheckBox;
	private final JCheckBox logDirectoryCheckBox;
	private final JTextField logDirectoryField;
	private final JButton browseButton;
	private final JCheckBox timeToLiveCheckBox;
	private final IntegerSpinner timeToLiveSpinner;
	private final JLabel timeToLiveUnitLabel;

	/**
	 * The widgets must exist before initLabels, initListeners and initLayout run, because those
	 * methods read every field. The browse button is built after logDirectoryField because its
	 * action writes into that field.
	 */
	public SftpDescriptorPanel(EventContext eventcontext, String[] keyAliases, boolean editable) {
		super(eventcontext);
		int flag = PanelFlags.flag;
		nameField.setEditable(editable);
		hostLabel = new MarkedLabel();
		hostField = new JTextField(20);
		portLabel = new JLabel();
		// The port is limited to 1–65535 and starts at 22.
		portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
		keyCheckBox = new JCheckBox();
		keyComboBox = new JComboBox(keyAliases);
		// With no key aliases, both key controls are disabled. setResource then never selects a
		// key, and getResource reads the combo box only when the key box is checked.
		if (keyAliases.length == 0) {
			keyCheckBox.setEnabled(false);
			keyComboBox.setEnabled(false);
		}
		usernameLabel = new MarkedLabel();
		usernameField = new JTextField(20);
		passwordLabel = new JLabel();
		passwordField = new JPasswordField(20);
		usingCredentialsCheckBox = new JCheckBox();
		usingCredentialsCheckBox.setSelected(false);
		timeoutLabel = new JLabel();
		timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
		timeoutUnitLabel = new JLabel();
		connectButton = new JButton(new ConnectAction(context, this));
		logDirectoryCheckBox = new JCheckBox();
		logDirectoryField = new JTextField(10);
		browseButton = new JButton(new FileChooserAction(
			new StringResource(context, messages[23]).toString(),
			new StringResource(context, messages[22]).toString().charAt(0),
			createFileChooser(), logDirectoryField));
		timeToLiveCheckBox = new JCheckBox();
		timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L);
		timeToLiveUnitLabel = new JLabel();
		new EnablingController(timeToLiveCheckBox, timeToLiveSpinner);
		initLabels();
		initListeners();
		initLayout();
		// advance the shared panel flag while the event flag is set
		if (Event.flag != 0) {
			flag++;
			PanelFlags.flag = flag;
		}
	}

	/**
	 * Builds a read-only panel, with the name field not editable, and fills it from the given
	 * descriptor.
	 */
	public SftpDescriptorPanel(EventContext eventcontext, String[] keyAliases, SftpResourceDescriptor descriptor) {
		this(eventcontext, keyAliases, false);
		setResource(descriptor);
	}

	public boolean accepts(ResourceDescriptor resourcedescriptor) {
		return resourcedescriptor instanceof SftpResourceDescriptor;
	}

	/**
	 * When the credentials box is checked, the username and password are passed as null. The key,
	 * log directory and time to live are null unless their boxes are checked. A time to live of 2
	 * minutes is passed as Long 120000.
	 */
	public ResourceDescriptor getResource() {
		return new SftpResourceDescriptor(
			nameField.getText(),
			hostField.getText(),
			portSpinner.getIntValue(),
			usingCredentialsCheckBox.isSelected() ? null : usernameField.getText(),
			usingCredentialsCheckBox.isSelected() ? null : new String(passwordField
				.getPassword()), usingCredentialsCheckBox.isSelected(),
			timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
			keyCheckBox.isSelected() ? keyComboBox.getSelectedItem().toString() : null,
			logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
			timeToLiveCheckBox.isSelected() ? new Long(timeToLiveSpinner.getLongValue()
				* MILLIS_PER_MINUTE) : null);
	}

	/**
	 * The descriptor is cast without a check, so callers should use accepts first. Any other
	 * descriptor type throws ClassCastException.
	 */
	public void setResource(ResourceDescriptor resourcedescriptor) {
		SftpResourceDescriptor sftpResourceDescriptor = (SftpResourceDescriptor)resourcedescriptor;
		nameField.setText(sftpResourceDescriptor.getName());
		hostField.setText(sftpResourceDescriptor.getHost());
		portSpinner.setIntValue(sftpResourceDescriptor.getPort());
		if (!sftpResourceDescriptor.getUsingCredentials()) {
			usernameField.setText(sftpResourceDescriptor.getUsername());
			passwordField.setText(sftpResourceDescriptor.getPassword());
			usingCredentialsCheckBox.setSelected(false);
			usernameField.setEnabled(true);
			passwordField.setEnabled(true);
			// When PanelFlags.flag is nonzero, the credentials box is selected here even though
			// the descriptor does not use credentials.
			if (PanelFlags.flag != 0) {
				usingCredentialsCheckBox.setSelected(true);
			}
		} else {
			usingCredentialsCheckBox.setSelected(true);
		}
		// Integer division truncates, so a stored timeout of 90000 ms shows as 1 minute.
		timeoutSpinner.setLongValue((sftpResourceDescriptor.getTimeout() / MILLIS_PER_MINUTE));
		if (keyCheckBox.isEnabled() && StringTools.isValidString(sftpResourceDescriptor.getKey())) {
			keyCheckBox.setSelected(true);
			keyComboBox.setSelectedItem(sftpResourceDescriptor.getKey());
		}
		String logDirectory = sftpResourceDescriptor.getLogDirectory();
		logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
		logDirectoryField.setText(logDirectory);
		timeToLiveCheckBox.setSelected(sftpResourceDescriptor.getTimeToLive() != null);
		// When no time to live is stored, the spinner falls back to 1 minute and its box stays
		// cleared.
		timeToLiveSpinner.setLongValue(sftpResourceDescriptor.getTimeToLive() != null ?
			sftpResourceDescriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE :
			1L);
		revalidate();
	}

	/**
	 * Checks run in order and stop at the first empty required field. The username is required
	 * only without stored credentials, and the log directory only when its box is checked. A
	 * failure shows a notification and moves focus to the offending component.
	 */
	public boolean isCorrect() {
		try {
			UIAssert.notEmpty(nameField, messages[27]);
			UIAssert.notEmpty(hostField, messages[26]);
			if (!usingCredentialsCheckBox.isSelected()) {
				UIAssert.notEmpty(usernameField, messages[28]);
			}
			if (logDirectoryCheckBox.isSelected()) {
				UIAssert.notEmpty(logDirectoryField, messages[24]);
			}
			return true;
		}
		catch (VerificationException e) {
			new Notification(context, messages[25], e
				.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	/**
	 * Returns the raw array entry without resolving it through StringResource, unlike the labels.
	 */
	public String toString() {
		return messages[3];
	}

	private JFileChooser createFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(new StringResource(context, messages[2])
			.toString());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fileChooser;
	}

	private void initLabels() {
		nameLabel.setText(new StringResource(context, messages[17]).toString());
		hostLabel.setText(new StringResource(context, messages[21]).toString());
		portLabel.setText(new StringResource(context, messages[20]).toString());
		usernameLabel.setText(new StringResource(context, messages[10])
			.toString());
		passwordLabel.setText(new StringResource(context, messages[16])
			.toString());
		timeoutLabel.setText(new StringResource(context, messages[15])
			.toString());
		timeoutUnitLabel.setText(new StringResource(context, messages[11])
			.toString());
		usingCredentialsCheckBox.setText(new StringResource(context,
			messages[19]).toString());
		keyCheckBox.setText(new StringResource(context, messages[13])
			.toString());
		logDirectoryCheckBox.setText(new StringResource(context, messages[12])
			.toString());
		timeToLiveCheckBox.setText(new StringResource(context, messages[14])
			.toString());
		timeToLiveUnitLabel.setText(new StringResource(context, messages[18])
			.toString());
	}

	private void initListeners() {
		// Ties the username, password and key combo to the credentials box through a change
		// listener.
		usingCredentialsCheckBox.addChangeListener(new DisablingController(
			usingCredentialsCheckBox, new JComponent[] {
				usernameField, passwordField, keyComboBox }));
		new EnablingController(keyCheckBox, keyComboBox);
		new EnablingController(logDirectoryCheckBox, logDirectoryField,
			browseButton);
	}

	private void initLayout() {
		setLayout(new BorderLayout());
		add(new JScrollPane(createFieldsPanel()), messages[1]);
		add(createButtonPanel(), messages[0]);
	}

	/**
	 * Components are added as label and field pairs, and the order of the calls fixes their order
	 * in the form. The constraints come from the messages array.
	 */
	private JPanel createFieldsPanel() {
		JPanel fieldsPanel = new JPanel(new MigLayout("", messages[7],
			messages[8]));
		fieldsPanel.add(nameLabel);
		fieldsPanel.add(nameField, messages[6]);
		fieldsPanel.add(hostLabel);
		fieldsPanel.add(hostField, messages[6]);
		fieldsPanel.add(portLabel);
		fieldsPanel.add(portSpinner, messages[4]);
		fieldsPanel.add(timeoutLabel);
		fieldsPanel.add(UITools.createPanel(new JComponent[] {
			timeoutSpinner, timeoutUnitLabel }), messages[9]);
		fieldsPanel.add(usernameLabel);
		fieldsPanel.add(usernameField, messages[6]);
		fieldsPanel.add(passwordLabel);
		fieldsPanel.add(passwordField, messages[6]);
		fieldsPanel.add(keyCheckBox);
		fieldsPanel.add(keyComboBox, messages[4]);
		fieldsPanel.add(timeToLiveCheckBox);
		fieldsPanel.add(UITools.createPanel(new JComponent[] {
			timeToLiveSpinner, timeToLiveUnitLabel }), messages[9]);
		fieldsPanel.add(logDirectoryCheckBox);
		fieldsPanel.add(logDirectoryField, messages[5]);
		fieldsPanel.add(browseButton, messages[9]);
		fieldsPanel.add(usingCredentialsCheckBox);
		return fieldsPanel;
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = UITools
			.createButtonsPanel(new JButton[] { connectButton },
				2);
		// Adds a 12-pixel gap above the buttons.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return buttonPanel;
	}

	private static char[] toXorArray(String text) {
		char[] xor = text.toCharArray();
		if (xor.length == 1) {
			xor[0] = (char)(xor[0] ^ 25);
		}
		return xor;
	}

	/**
	 * Reverses the five-key XOR by index modulo 5 (index 4 uses 25) and interns the result.
	 * One-character inputs carry a pre-mask of 25, so their net mask is 73 ^ 25 = 80.
	 */
	private static String decode(char[] encoded) {
		int len = encoded.length;
		for (int i = 0; i < len; ++i) {
			int j = i % 5;
			switch (j) {
				case 0: {
					encoded[i] = (char)(encoded[i] ^ 73);
					break;
				}
				case 1: {
					encoded[i] = (char)(encoded[i] ^ 62);
					break;
				}
				case 2: {
					encoded[i] = (char)(encoded[i] ^ 104);
					break;
				}
				case 3: {
					encoded[i] = (char)(encoded[i] ^ 61);
					break;
				}
				default: {
					encoded[i] = (char)(encoded[i] ^ 25);
					break;
				}
			}
		}
		return new String(encoded).intern();
	}
}

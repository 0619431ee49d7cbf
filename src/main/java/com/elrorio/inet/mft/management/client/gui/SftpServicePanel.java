/*
 * Swing form for editing an SFTP service: host, port, authentication type and key alias.
 * setService copies an SftpServiceDescriptor into the widgets, and getService builds a new
 * descriptor from their current values. isCorrect only requires a non-empty host; on failure it
 * shows a notification and moves focus to the offending field. Labels, layout constraints and
 * other strings come from labelKeys by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceEditor {

	private static final int defaultPort = 22;

	private final JLabel hostLabel = new MarkedLabel();
	private final JTextField hostField = new JTextField();
	private final JLabel portLabel = new MarkedLabel();
	/**
	 * Port range is 1 to 65535, starting at defaultPort (22) until setService supplies another.
	 */
	private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, defaultPort);
	private final JLabel authTypeLabel = new JLabel();
	private final JComboBox authTypeCombo = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
	private final JLabel keyAliasLabel = new JLabel();
	private final JComboBox keyAliasCombo;

	/**
	 * Read by position: 0 and 1 feed the host check and its notification, and 2 to 5 are MigLayout
	 * constraints. 6 is the toString text, 7 the BorderLayout position of the scroll pane, and 8
	 * to 11 the label resource keys.
	 */
	private static final String[] labelKeys = {fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars(""))};

	/**
	 * keyAliasCombo is built here rather than at its field because it needs the keyAliases
	 * argument. An empty array leaves the combo disabled.
	 */
	public SftpServicePanel(EventContext context, String[] keyAliases) {
		super(context);
		int count = SharedCounter.value;
		keyAliasCombo = new JComboBox(keyAliases);
		if (keyAliases.length == 0) keyAliasCombo.setEnabled(false);
		updateLabels();
		layoutPanel();
		if (Event.counter != 0) {
			count++;
			SharedCounter.value = count;
		}
	}

	/**
	 * Runs the basic constructor first so the widgets exist before setService fills them.
	 */
	public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
		this(context, keyAliases);
		setService(descriptor);
	}

	/**
	 * True for SftpServiceDescriptor and its subclasses; false for null or any other type.
	 */
	public boolean accepts(ServiceDescriptor descriptor) {
		return descriptor instanceof SftpServiceDescriptor;
	}

	public ServiceDescriptor getService() {
		return new SftpServiceDescriptor(
				hostField.getText(),
				portSpinner.getIntValue(),
				authTypeCombo.getSelectedItem().toString(),
				keyAliasCombo.getSelectedItem().toString()
		);
	}

	/**
	 * Casts without a check, so a non-SFTP descriptor throws ClassCastException; accepts can be
	 * tested first. A null or invalid key alias leaves the combo's selection as it was. So does
	 * any value missing from a non-editable combo's list.
	 */
	public void setService(ServiceDescriptor descriptor) {
		SftpServiceDescriptor sftp = (SftpServiceDescriptor)descriptor;

		hostField.setText(sftp.getHost());
		portSpinner.setIntValue(sftp.getPort());
		authTypeCombo.setSelectedItem(sftp.getAuthenticationType());

		String keyAlias = sftp.getKeyAlias();
		if (StringTools.isValidString(keyAlias)) keyAliasCombo.setSelectedItem(keyAlias);
	}

	public void reload() {}

	/**
	 * Only the host field is checked; port, authentication type and key alias are not validated
	 * here.
	 */
	public boolean isCorrect() {
		try {
			UIAssert.notEmpty(hostField, labelKeys[1]);
		} catch (VerificationException ve) {
			new Notification(context, labelKeys[0], ve.getMessage()).show();
			ve.getComponent().requestFocus();
			return false;
		}

		return true;
	}

	public String toString() {
		return labelKeys[6];
	}

	private void updateLabels() {
		hostLabel.setText(new StringResource(context, labelKeys[10]).toString());
		portLabel.setText(new StringResource(context, labelKeys[11]).toString());
		authTypeLabel.setText(new StringResource(context, labelKeys[8]).toString());
		keyAliasLabel.setText(new StringResource(context, labelKeys[9]).toString());
	}

	/**
	 * The form sits in a scroll pane so it stays reachable when the panel is smaller than the
	 * form.
	 */
	private void layoutPanel() {
		setLayout(new BorderLayout());
		add(new JScrollPane(createFormPanel()), labelKeys[7]);
	}

	/**
	 * MigLayout gets empty layout constraints, with labelKeys[5] as column and labelKeys[3] as row
	 * constraints. Each label is added just before its component, and the key alias combo takes no
	 * constraint.
	 */
	private JPanel createFormPanel() {
		JPanel formPanel = new JPanel(new MigLayout("", labelKeys[5], labelKeys[3]));

		formPanel.add(hostLabel);
		formPanel.add(hostField, labelKeys[4]);

		formPanel.add(portLabel);
		formPanel.add(portSpinner, labelKeys[2]);

		formPanel.add(authTypeLabel);
		formPanel.add(authTypeCombo, labelKeys[2]);

		formPanel.add(keyAliasLabel);
		formPanel.add(keyAliasCombo);

		return formPanel;
	}

	// String constants are stored in scrambled form and restored on class load.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	/**
	 * XORs each char with keys 14, 13, 36, 127 and 78, cycling by index modulo 5, and interns the
	 * result.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}

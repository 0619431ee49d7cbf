/*
 * Wizard step that collects a username and password. The constructor sets the label texts and the
 * tab header through the context's string resources, then lays both fields out on the
 * StandardPanel handed to the superclass. Callers use isCorrect before they read getUsername and
 * getPassword; it requires only a non-empty username, so an empty password passes. Every caption
 * constant is built once at class load by xorChars followed by xorToString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends AbstractWizardPanel {

	private static final String usernameCaption = xorToString(xorChars(""));
	private static final String passwordCaption = xorToString(xorChars(""));

	private static final String headerTitle =
			xorToString(xorChars(""));
	private static final String headerMessage =
			xorToString(xorChars(""));
	private static final String errorTitle = xorToString(xorChars(""));

	private static final String usernameRequired =
			xorToString(xorChars(""));
	/**
	 * One column width shared by both fields, so the username and password boxes line up at the
	 * same size.
	 */
	private static final int fieldColumns = 20;

	private final JLabel usernameLabel = new MarkedLabel();
	private final JTextField usernameField = new JTextField(fieldColumns);
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField(fieldColumns);

	public CredentialsPanel(EventContext context) {
		super(context, new StandardPanel());
		initLabels();
		layoutFields();
	}

	/**
	 * Returns true when UIAssert.notEmpty accepts the username field. Otherwise it shows the
	 * exception's message in a Notification, moves focus to the component the exception carries,
	 * and returns false.
	 */
	public boolean isCorrect() {
		try {
			UIAssert.notEmpty(usernameField, usernameRequired);
			return true;
		} catch (VerificationException e) {
			new Notification(context, errorTitle, e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	public String getUsername() {
		return usernameField.getText();
	}

	public String getPassword() {
		// Builds a new String from the field's char array on every call.
		return new String(passwordField.getPassword());
	}

	private void initLabels() {
		usernameLabel.setText(new StringResource(context, usernameCaption).toString());
		passwordLabel.setText(new StringResource(context, passwordCaption).toString());

		// The header title and message are added to the superclass's tabPane, not to the content
		// panel.
		tabPane.addContentLabel(new StringResource(context, headerTitle).toString(),
				new StringResource(context, headerMessage).toString());
	}

	private void layoutFields() {
		// This cast holds only because the constructor passed a StandardPanel to the superclass.
		// finish is called after both rows have been added.
		StandardPanel panel = (StandardPanel)contentPanel;
		panel.addTextField(usernameLabel, usernameField);
		panel.addTextField(passwordLabel, passwordField);
		panel.finish();
	}

	/**
	 * Only an input of exactly one character is XORed with 0x61 here. Empty or longer inputs pass
	 * through unchanged to xorToString.
	 */
	private static char[] xorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}

	// XORs every character with a five-value rotating key.
	private static String xorToString(char[] chars) {
		// The key is chosen by i % 5 and the array is changed in place. For example, index 7 gives
		// 7 % 5 = 2, so key 80 is used.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned, so equal results share one String instance.
		return new String(chars).intern();
	}
}

/*
 * Wizard page that collects a username and a password and requires only the username to be filled
 * in. The constructor resolves the static label and heading keys through StringResource, then lays
 * the two label/field rows into the StandardPanel it gave the base class and finishes it.
 * isCorrect is the validation hook. Instead of throwing, it reports a failed check through a
 * Notification, moves focus to the failing field and returns false.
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

class CredentialsPanel2 extends AbstractWizardPanel {

	private static final String usernameLabelText = xorDecode(toXorChars(""));

	private static final String passwordLabelText;

	private static final String notificationTitle = xorDecode(toXorChars(""));

	private static final String headingTitle;
	private static final String headingText;
	private static final String emptyFieldMessage;
	private static final int FIELD_COLUMNS = 20;
	/**
	 * The username gets a MarkedLabel and the password a plain JLabel; only the username is
	 * checked in isCorrect.
	 */
	private final JLabel usernameLabel = new MarkedLabel();
	private final JTextField usernameField = new JTextField(20);
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField(20);

	public CredentialsPanel2(EventContext eventContext) {
		super(eventContext, new StandardPanel());
		// Labels get their text before layout adds them to the panel.
		populateLabels();
		layoutFields();
	}

	public String getUsername() {
		return usernameField.getText();
	}

	public String getPassword() {
		// Builds a new String from the field's char array on each call; it may be empty, since
		// isCorrect does not check the password.
		return new String(passwordField.getPassword());
	}

	public boolean isCorrect() {
		try {
			// Only the username must be non-empty; an empty password passes validation.
			UIAssert.notEmpty(usernameField, (new StringResource(context, emptyFieldMessage)).toString());
			return true;
		} catch (VerificationException exception) {
			(new Notification(context, notificationTitle, exception.getMessage())).show();
			// The exception carries the component that failed the check, so focus lands on that
			// field.
			exception.getComponent().requestFocus();
			return false;
		}
	}

	private void populateLabels() {
		usernameLabel.setText((new StringResource(context, usernameLabelText)).toString());
		passwordLabel.setText((new StringResource(context, passwordLabelText)).toString());
		// Adds the page's heading title and text to the wizard's tab pane.
		tabPane.addContentLabel((new StringResource(context, headingTitle)).toString(), (new StringResource(context, headingText)).toString());
	}

	private void layoutFields() {
		// The constructor passes a new StandardPanel to the base class, and this cast expects it
		// back as contentPanel.
		StandardPanel panel = (StandardPanel) contentPanel;
		panel.addTextField(usernameLabel, usernameField);
		panel.addTextField(passwordLabel, passwordField);
		// finish() comes once, after both rows are added.
		panel.finish();
	}

	static {
		headingText = xorDecode(toXorChars(""));
		passwordLabelText = xorDecode(toXorChars(""));
		headingTitle = xorDecode(toXorChars(""));
		emptyFieldMessage = xorDecode(toXorChars(""));
	}

	// Decodes a string constant stored XOR-masked.
	private static char[] toXorChars(String string) {
		char chars[] = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'U';
		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
	 * returns the interned string.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0; i < chars.length; i++) {
			char key;
			switch (i % 5) {
			case 0: // '\0'
				key = '(';
				break;

			case 1: // '\001'
				key = 'I';
				break;

			case 2: // '\002'
				key = '\023';
				break;

			case 3: // '\003'
				key = '\034';
				break;

			default:
				key = 'U';
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}

}

/*
 * Static checks on form input that throw a VerificationException naming the component at fault, so
 * a caller can show the message and move focus there.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class UIAssert {

	public static int state;

	//-------------------------------------------------------- Public methods --------------------------------------------------------

	public static void notEmpty(JTextField field, String message) throws VerificationException {
		String text = field.getText();
		// Null or whitespace-only text counts as empty: "  " trims to length 0 and fails the
		// check.
		isTrue(!((text == null) || (text.trim().length() <= 0)), field, message);
	}

	public static void notEmpty(JTextArea area, String message) throws VerificationException {
		String text = area.getText();
		isTrue(!((text == null) || (text.trim().length() <= 0)), area, message);
	}

	/**
	 * The single place that throws; both notEmpty checks delegate here with their own component.
	 */
	public static void isTrue(boolean condition, JComponent component, String message) throws VerificationException {
		if (!condition) {
			throw new VerificationException(component, message);
		}
	}

	//-------------------------------------------------------- Utility constructor --------------------------------------------------------

	private UIAssert() {
	}
}

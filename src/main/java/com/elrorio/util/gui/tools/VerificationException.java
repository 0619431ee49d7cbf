/*
 * Checked exception that carries the Swing component whose input failed verification, so the
 * handler can focus it.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import javax.swing.JComponent;

public class VerificationException extends Exception {

	//-------------------------------------------------------- Variables --------------------------------------------------------

	private final JComponent component;

	public static boolean enabled;

	//-------------------------------------------------------- Constructors --------------------------------------------------------

	public VerificationException(JComponent component) {
		// Only this constructor rejects a null component; the message form stores the component it
		// is given.
		Assert.notNull(component);
		this.component = component;
	}

	public VerificationException(JComponent component, String message) {
		super(message);
		this.component = component;
	}

	//-------------------------------------------------------- Public methods --------------------------------------------------------

	public JComponent getComponent() {
		return component;
	}

	public void setFocusToComponent() {
		// Gives keyboard focus back to the field that failed, so the user can correct it.
		component.requestFocus();
	}

}

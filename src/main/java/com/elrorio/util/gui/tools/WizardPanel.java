/*
 * Tells a wizard whether the Next and Previous steps are currently allowed from this panel.
 */
package com.elrorio.util.gui.tools;

public interface WizardPanel {

	boolean allowsNext();

	boolean allowsPrevious();

}

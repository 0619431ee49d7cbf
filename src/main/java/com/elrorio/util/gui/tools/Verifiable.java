/*
 * Lets a component report whether its current content is correct.
 */
package com.elrorio.util.gui.tools;

public interface Verifiable {

	boolean isCorrect();

}

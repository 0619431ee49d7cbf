/*
 * Supplies the label text and icon a tree node displays.
 */
package com.elrorio.util.gui.tools;

import javax.swing.Icon;

public interface TreeItem {

	String getText();

	Icon getIcon();

}

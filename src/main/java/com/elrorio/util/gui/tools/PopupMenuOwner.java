/*
 * Callback that shows a popup menu for component c at coordinates x and y.
 */
package com.elrorio.util.gui.tools;

import java.awt.Component;

public interface PopupMenuOwner {

  void showMenu(Component c, int x, int y);

}

/*
 * Pixel spacings shared by the layout helpers in UITools.
 */
package com.elrorio.util.gui.tools;

public final class UIConstants {

	public static final int COMPONENT_MARGIN = 12;
	public static final int LOGICAL_MARGIN = 5;
	public static final int GROUPS_MARGIN = 12;
	public static final int OTHER_MARGIN = 17;

	private UIConstants() {
	}
}

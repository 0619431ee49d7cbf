/*
 * Table cell renderer whose tooltip is the cell's own rendered text.
 */
package com.elrorio.util.gui.tools;

import javax.swing.table.DefaultTableCellRenderer;

public class TooltipTableCellRenderer extends DefaultTableCellRenderer {
	public String getToolTipText() {
		return getText();
	}
}

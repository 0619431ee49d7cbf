/*
 * Sets the enabled state of an IPAccessPanel's four actions each time the selected table row
 * changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener2 implements ListSelectionListener {
    private final IPAccessPanel owner;

    TableSelectionListener2(IPAccessPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        int selected = IPAccessPanel.getTable(owner).getSelectedRow();
        boolean somethingSelected = selected != -1;
        // With three rows, row 0 enables only the disable action of this pair, row 2 only the
        // enable action, and row 1 both. No selection (-1) turns off all four actions, while
        // remove and export follow any selection.
        IPAccessPanel.getEnableAction(owner).setEnabled(somethingSelected && selected > 0);
        IPAccessPanel.getDisableAction(owner).setEnabled(somethingSelected & selected < (IPAccessPanel.getTable(owner).getRowCount() - 1));
        IPAccessPanel.getRemoveAction(owner).setEnabled(somethingSelected);
        IPAccessPanel.getExportAction(owner).setEnabled(somethingSelected);
    }

}

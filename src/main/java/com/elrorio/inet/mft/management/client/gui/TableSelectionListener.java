/*
 * Enables an ActionContextsPanel's move-up and move-down actions while the given table has a
 * selected row, and disables both once the selection is empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {
    private final JTable table;
    private final ActionContextsPanel owner;

    TableSelectionListener(ActionContextsPanel owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent event) {
        // Only whether some row is selected matters, not which row, so both actions always change
        // together.
        boolean selected = table.getSelectedRow() != -1;
        ActionContextsPanel.getMoveUpAction(owner).setEnabled(selected);
        ActionContextsPanel.getMoveDownAction(owner).setEnabled(selected);
    }
}

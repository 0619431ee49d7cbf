/*
 * Keeps the owner's row actions in step with the table selection: edit and delete need any
 * selected row, up needs a row that is not first, and down needs one that is not last.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowNavigationEnabler implements ListSelectionListener {
    private final ExecutionFlags owner;

    RowNavigationEnabler(ExecutionFlags owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        int selectedRow = ExecutionFlags.getTable(owner).getSelectedRow();
        boolean rowSelected = selectedRow != -1;
        ExecutionFlags.getUpAction(owner).setEnabled(rowSelected && selectedRow > 0);
        // With 3 rows and row 2 selected, 2 < 2 is false, so down is disabled.
        ExecutionFlags.getDownAction(owner).setEnabled(rowSelected & selectedRow < ExecutionFlags.getTable(owner).getRowCount() - 1);
        ExecutionFlags.getEditAction(owner).setEnabled(rowSelected);
        ExecutionFlags.getDeleteAction(owner).setEnabled(rowSelected);
    }
}

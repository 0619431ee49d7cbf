/*
 * Keeps a reports panel's remove and export actions enabled only while its table has a selected
 * row, and checks again on each selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ReportSelectionListener implements ListSelectionListener {

    private final ReportsPanel panel;

    ReportSelectionListener(ReportsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {

        // JTable returns -1 when no row is selected.
        boolean rowSelected = ReportsPanel.getTable(panel).getSelectedRow() != -1;

        ReportsPanel.getRemoveAction(panel).setEnabled(rowSelected);
        ReportsPanel.getExportAction(panel).setEnabled(rowSelected);
    }
}

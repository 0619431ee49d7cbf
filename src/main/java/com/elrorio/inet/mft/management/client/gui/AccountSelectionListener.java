/*
 * Keeps a DomainPanel's edit and delete actions in step with its table: on every selection change
 * both are enabled when a row is selected and disabled when none is.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountSelectionListener implements ListSelectionListener {
    private final DomainPanel panel;

    AccountSelectionListener(DomainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // JTable.getSelectedRow returns -1 when no row is selected.
        boolean selected = DomainPanel.getTable(panel).getSelectedRow() != -1;
        DomainPanel.getEditAction(panel).setEnabled(selected);
        DomainPanel.getDeleteAction(panel).setEnabled(selected);
    }
}

/*
 * Enables the owner's move-up, move-down and refresh actions together whenever the triggers table
 * has a selected row, and disables all three when it has none.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionEnabler implements ListSelectionListener {
    private final DomainTriggersPanel owner;

    TableSelectionEnabler(DomainTriggersPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow gives -1 for no selection; the row's position plays no part here.
        boolean enabled = DomainTriggersPanel.getTable(owner).getSelectedRow() != -1;
        DomainTriggersPanel.getMoveUpAction(owner).setEnabled(enabled);
        DomainTriggersPanel.getMoveDownAction(owner).setEnabled(enabled);
        DomainTriggersPanel.getRefreshAction(owner).setEnabled(enabled);
    }
}

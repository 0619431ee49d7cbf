package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Row Selection Listener
 *
 */
class RowSelectionListener implements ListSelectionListener {

    /** Owning panel */
    private final DomainResourcesPanel owner;

    /**
     * Constructor
     *
     * @param owner Owning panel
     */
    RowSelectionListener(DomainResourcesPanel owner) {
        this.owner = owner;
    }

    /**
     * Enables the row actions while a row is selected
     *
     * @param event List selection event
     */
    public void valueChanged(ListSelectionEvent event) {
        boolean enable = DomainResourcesPanel.getTable(owner).getSelectedRow() != -1;
        DomainResourcesPanel.getRefreshAction(owner).setEnabled(enable);
        DomainResourcesPanel.getEditAction(owner).setEnabled(enable);
        DomainResourcesPanel.getRemoveAction(owner).setEnabled(enable);
    }
}

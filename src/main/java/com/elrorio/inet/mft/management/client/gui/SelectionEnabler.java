/*
 * Keeps a group table panel's delete, edit and export actions enabled only while its table has a
 * selected row. On each selection change it reads getSelectedRow, where -1 means no selection, and
 * applies the same flag to all three actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler
        implements ListSelectionListener {

    private final GroupTablePanel panel;

    SelectionEnabler(GroupTablePanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = GroupTablePanel.getTable(panel).getSelectedRow() != -1;
        GroupTablePanel.getDeleteAction(panel).setEnabled(enabled);
        GroupTablePanel.getEditAction(panel).setEnabled(enabled);
        GroupTablePanel.getExportAction(panel).setEnabled(enabled);
    }
}

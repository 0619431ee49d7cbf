/*
 * Enables the delete, edit and move actions of a GroupsTabPanel exactly when its table has a
 * selected row, rechecked on every selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionHandler implements ListSelectionListener {

    private final GroupsTabPanel owner;

    SelectionHandler(GroupsTabPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow is -1 when nothing is selected.
        boolean enabling = GroupsTabPanel.getTable(owner).getSelectedRow() !=
                -1;
        GroupsTabPanel.getDeleteAction(owner).setEnabled(enabling);
        GroupsTabPanel.getEditAction(owner).setEnabled(enabling);
        GroupsTabPanel.getMoveAction(owner).setEnabled(enabling);
    }
}

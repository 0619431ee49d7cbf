/*
 * Recomputes the enabled state of an AccountTransferPanel's add and remove actions on every
 * selection change in its source list.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionUpdater implements ListSelectionListener {
    private final AccountTransferPanel owner;

    ListSelectionUpdater(AccountTransferPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedIndex is -1 when nothing is selected, and that disables the remove action.
        boolean selected = AccountTransferPanel.getSourceList(owner).getSelectedIndex() >= 0;
        AccountTransferPanel.getRemoveAction(owner).setEnabled(selected);
        // The add action depends only on whether any source accounts remain, not on the current
        // selection.
        AccountTransferPanel.getAddAction(owner).setEnabled(AccountTransferPanel.getSourceAccountsOf(owner).size() > 0);
    }
}

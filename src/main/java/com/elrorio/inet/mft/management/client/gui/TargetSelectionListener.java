/*
 * Selection listener that updates the enabled state of two actions on an AccountTransferPanel
 * whenever its target list selection changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TargetSelectionListener implements ListSelectionListener {

    private final AccountTransferPanel panel;

    TargetSelectionListener(AccountTransferPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedIndex is -1 when nothing is selected, so the remove-all action is enabled
        // only while a target is selected.
        boolean targetSelected = AccountTransferPanel.getTargetList(panel).getSelectedIndex() >= 0;
        AccountTransferPanel.getRemoveAllAction(panel).setEnabled(targetSelected);
        // The add-all action is enabled whenever the target accounts are non-empty, regardless of
        // selection.
        AccountTransferPanel.getAddAllAction(panel).setEnabled(AccountTransferPanel.getTargetAccountsOf(panel).size() > 0);
    }
}

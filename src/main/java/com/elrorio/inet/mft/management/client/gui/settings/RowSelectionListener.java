/*
 * Enables or disables a StringListPanel's four actions whenever its table selection changes.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {

    private final StringListPanel panel;

    RowSelectionListener(StringListPanel stringlistpanel) {
        panel = stringlistpanel;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        int i = StringListPanel.getTable(panel).getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, which disables all four actions.
        boolean flag = i != -1;
        // Example with 3 rows: row 0 disables getAddAction and enables getRemoveAction, row 2 does
        // the reverse, and row 1 enables both.
        StringListPanel.getAddAction(panel).setEnabled(flag && i > 0);
        StringListPanel.getRemoveAction(panel).setEnabled(flag & i < StringListPanel.getTable(panel).getRowCount() - 1);
        StringListPanel.getMoveDownAction(panel).setEnabled(flag);
        StringListPanel.getDuplicateAction(panel).setEnabled(flag);
    }
}

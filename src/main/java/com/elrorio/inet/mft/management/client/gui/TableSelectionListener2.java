package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener2 implements ListSelectionListener {
    private final IPAccessPanel owner;

    TableSelectionListener2(IPAccessPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        int selected = owner.table.getSelectedRow();
        boolean somethingSelected = selected != -1;
        owner.enableAction.setEnabled(somethingSelected && selected > 0);
        owner.disableAction.setEnabled(somethingSelected & selected < (owner.table.getRowCount() - 1));
        owner.removeAction.setEnabled(somethingSelected);
        owner.copyAction.setEnabled(somethingSelected);
    }

}

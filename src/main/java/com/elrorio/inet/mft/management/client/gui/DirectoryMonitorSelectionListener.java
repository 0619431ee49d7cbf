/*
 * Keeps two actions of a DirectoryMonitorPanel2 in step with its monitor table. On each selection
 * change, both are enabled while a row is selected and disabled once the selection is empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DirectoryMonitorSelectionListener implements ListSelectionListener{
  private final DirectoryMonitorPanel2 owner;

  DirectoryMonitorSelectionListener(DirectoryMonitorPanel2 owner) {
    this.owner = owner;
  }
  public void valueChanged(ListSelectionEvent e) {
    // getSelectedRow returns -1 when no row is selected.
    boolean selected = DirectoryMonitorPanel2.getMonitorTable(owner).getSelectedRow() != -1;
    DirectoryMonitorPanel2.getSecondAction(owner).setEnabled(selected);
    DirectoryMonitorPanel2.getThirdAction(owner).setEnabled(selected);
  }
}

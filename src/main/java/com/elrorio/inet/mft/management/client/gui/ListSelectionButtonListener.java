package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionButtonListener implements ListSelectionListener
{
   private final ResourceListPanel owner;

   ListSelectionButtonListener(ResourceListPanel owner)
   {
      this.owner = owner;
   }

   public void valueChanged(ListSelectionEvent event)
   {
      int selectedRow = ResourceListPanel.getTable(owner).getSelectedRow();
      boolean enable = selectedRow != -1;
      ResourceListPanel.getUpButton(owner).setEnabled(enable && selectedRow > 0);
      ResourceListPanel.getDownButton(owner).setEnabled(
         enable & selectedRow < ResourceListPanel.getTable(owner).getRowCount() - 1);
      ResourceListPanel.getRemoveButton(owner).setEnabled(enable);
      ResourceListPanel.getEditButton(owner).setEnabled(enable);
   }
}

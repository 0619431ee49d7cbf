/*
 * Keeps a ResourceListPanel's action buttons in step with its file table's selection. Move up and
 * move down are enabled for any selected row, remove only when that row is not the first, and
 * properties only when it is not the last. For example, with 3 rows and row 2 selected, remove is
 * enabled and properties is disabled.
 */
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
      int selectedRow = ResourceListPanel.getFileTable(owner).getSelectedRow();
      boolean enable = selectedRow != -1;
      ResourceListPanel.getRemoveAction(owner).setEnabled(enable && selectedRow > 0);
      // The single & evaluates both operands; they have no side effects, so the result is the same
      // as with &&.
      ResourceListPanel.getPropertiesAction(owner).setEnabled(
         enable & selectedRow < ResourceListPanel.getFileTable(owner).getRowCount() - 1);
      ResourceListPanel.getMoveDownAction(owner).setEnabled(enable);
      ResourceListPanel.getMoveUpAction(owner).setEnabled(enable);
   }
}

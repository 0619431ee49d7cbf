/*
 * Confirms the owning ListSelectionDialog by calling its static pressOk on a double click; because
 * every click count of 2 or more qualifies, a triple click calls it twice.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter 
{
   private final ListSelectionDialog owner;

   DoubleClickListener(ListSelectionDialog owner)
   {
      this.owner = owner;
   }

   public void mouseClicked(MouseEvent event)
   {
      if (event.getClickCount() >= 2)
      {
         ListSelectionDialog.pressOk(owner);
      }
   }
}

/*
 * On every item state change, both selection and deselection, refreshes the expression editors of
 * the owning panel's owner through ExpressionEditorPanel.updateEditorsOf.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener
{
   private final ObjectPropertyPanel owner;

   ItemChangeListener(ObjectPropertyPanel owner)
   {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent itemEvent)
   {
      ExpressionEditorPanel.updateEditorsOf(ObjectPropertyPanel.getOwner(owner));
   }
}

/*
 * Calls AccountEditPanel.fillRestrictDirOf on the owner panel whenever an item becomes selected;
 * deselection events are ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateChangeListener implements ItemListener {

  private final AccountEditPanel owner;

  ItemStateChangeListener(AccountEditPanel owner) {
    this.owner = owner;
  }

  public void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      AccountEditPanel.fillRestrictDirOf(owner);
    }
  }

}

/*
 * Item listener that calls AccountEditPanel2.refreshRestrictDir on its owner whenever an item
 * becomes selected, and ignores deselection events.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {

	private final AccountEditPanel2 owner;

	SelectionListener(AccountEditPanel2 owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			AccountEditPanel2.refreshRestrictDir(owner);
		}
	}

}

/*
 * Tells its WebDavConfigurationPanel to refresh the selected language whenever an item becomes
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemSelectionListener implements ItemListener {
    private final WebDavConfigurationPanel owner;

    public ItemSelectionListener(WebDavConfigurationPanel owner) {
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so a change that fires both a deselect and a select
        // event triggers only one refresh.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            WebDavConfigurationPanel.refreshSelectedLanguage(owner);
        }
    }
}

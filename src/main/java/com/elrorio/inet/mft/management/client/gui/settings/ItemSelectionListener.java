/*
 * Keeps a TaggedPropertiesPanel's table in step with its combo box by refreshing the panel
 * whenever an item becomes selected.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemSelectionListener implements ItemListener {

    private final TaggedPropertiesPanel panel;

    public ItemSelectionListener(TaggedPropertiesPanel taggedpropertiespanel) {
        Assert.notNull(taggedpropertiespanel);
        panel = taggedpropertiespanel;
    }

    public void itemStateChanged(ItemEvent itemevent) {
        // 1 is ItemEvent.SELECTED. Deselection events are ignored, so changing the item triggers
        // one refresh, not two.
        if (itemevent.getStateChange() == 1) TaggedPropertiesPanel.refreshSelection(panel);
    }
}

/*
 * Refreshes the translations of one ConfigurationEditorPanel whenever the watched item source
 * reports a new selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PanelSelectionListener implements ItemListener {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final ConfigurationEditorPanel panel;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public PanelSelectionListener(ConfigurationEditorPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void itemStateChanged(ItemEvent e) {
        // Item listeners are told about both deselection and selection, so filtering on SELECTED
        // makes one change trigger a single refresh.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            ConfigurationEditorPanel.refreshTranslationsOf(panel);
        }
    }
}

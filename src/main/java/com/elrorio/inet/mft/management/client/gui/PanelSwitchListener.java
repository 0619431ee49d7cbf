/*
 * Keeps a CardLayout panel in step with an item-selection component. Each item must be an
 * AbstractActionPanel whose toString is its card name. The item is reset and then shown.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class PanelSwitchListener implements ItemListener {

    private final JPanel cardPanel;

    private final PropertyPickerDialog owner;

    PanelSwitchListener(PropertyPickerDialog owner, JPanel cardPanel) {
        this.owner = owner;
        this.cardPanel = cardPanel;
    }

    /**
     * The code does not check the event's state, so both SELECTED and DESELECTED events run reset
     * and show.
     */
    public void itemStateChanged(ItemEvent event) {
        CardLayout cl = (CardLayout) cardPanel.getLayout();
        ((AbstractActionPanel) event.getItem()).reset();
        cl.show(cardPanel, event.getItem().toString());
    }
}

/*
 * Item listener that switches a CardLayout panel to the card whose name equals the changed item's
 * string form.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener implements ItemListener {

    private final ResourceChooserPanel owner;
    private final JPanel cardPanel;

    CardSwitchListener(ResourceChooserPanel owner, JPanel cardPanel) {
        this.owner = owner;
        this.cardPanel = cardPanel;
    }

    public void itemStateChanged(ItemEvent evt) {
        CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
        // Item names must match the card names, because CardLayout.show ignores a name it does not
        // know. For a combo box the deselect event comes before the select event, so the newly
        // chosen item's card is the one left showing.
        cardLayout.show(cardPanel, evt.getItem().toString());
    }

}

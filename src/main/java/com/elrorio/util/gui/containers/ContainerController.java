/*
 * Item listener that switches a ContainerPanel's card layout to whichever JPanel an item event
 * carries.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class ContainerController implements ItemListener {

    private final ContainerPanel containerPanel;

    ////////////////////////////////////////////////////////////////////////////

    public ContainerController(ContainerPanel containerPanel) {
        Assert.notNull(containerPanel);
        this.containerPanel = containerPanel;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void itemStateChanged(ItemEvent e) {
        Object item = e.getItem();
        // Items that are not JPanels are ignored. A panel is shown by its toString name, so it
        // appears only if it was added through setPanels.
        if(item instanceof JPanel)
            containerPanel.showPanel((JPanel) item);
    }
}

/*
 * Forwards each action event it receives to the static
 * VirtualFileDescriptorPanel.refreshEnabledState call for the owning panel it was built with.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate implements ActionListener {

    private final VirtualFileDescriptorPanel owner;

    ActionDelegate(VirtualFileDescriptorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) { 
        VirtualFileDescriptorPanel.refreshEnabledState(owner);
    }
}

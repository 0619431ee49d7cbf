/*
 * Passes each radio button action to FileTargetPanel.updateRadioState along with the owner panel;
 * it casts the event source, so it should only be attached to JRadioButton instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonListener implements ActionListener {

    private final FileTargetPanel owner;

    RadioButtonListener(FileTargetPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        FileTargetPanel.updateRadioState(owner, (JRadioButton) e.getSource());
    }
}

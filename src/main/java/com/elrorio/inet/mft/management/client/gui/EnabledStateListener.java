/*
 * Change listener that sets a FileLogServicePanel's size spinner enabled exactly when that panel's
 * default-strategy radio button is selected, re-checking on every change event it receives.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class EnabledStateListener implements ChangeListener {
    private final FileLogServicePanel owner;

    EnabledStateListener(FileLogServicePanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent e) {
        FileLogServicePanel.getSizeSpinner(owner).setEnabled(FileLogServicePanel.getDefaultStrategyRadio(owner).isSelected());
    }
}

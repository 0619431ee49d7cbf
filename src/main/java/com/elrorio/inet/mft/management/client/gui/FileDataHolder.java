/*
 * Receives bytes from a data-loading action and hands them to WebDavConfigurationPanel.setLogo for
 * its owning panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;

class FileDataHolder implements LoadDataAction$DataHolder {
    private final WebDavConfigurationPanel owner;

    FileDataHolder(WebDavConfigurationPanel owner) {
        this.owner = owner;
    }

    public void setData(byte[] data) {
        WebDavConfigurationPanel.setLogo(owner, data);
    }
}

/*
 * Receives bytes loaded by a LoadDataAction and passes them to
 * ConfigurationEditorPanel.setLogoImage for the owning panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;

class ByteDataHolder implements LoadDataAction$DataHolder {

    private final ConfigurationEditorPanel owner;

    ByteDataHolder(ConfigurationEditorPanel owner) {
        this.owner = owner;
    }

    public void setData(byte[] data) {
        ConfigurationEditorPanel.setLogoImage(owner, data);
    }
}

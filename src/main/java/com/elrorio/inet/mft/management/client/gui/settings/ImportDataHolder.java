/*
 * Receives the bytes loaded by a LoadDataAction and passes them to a TaggedPropertiesPanel, which
 * shows them as its image and keeps them for getImageData.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;
class ImportDataHolder implements com.elrorio.util.gui.tools.LoadDataAction$DataHolder {

    private final TaggedPropertiesPanel panel;

    ImportDataHolder(TaggedPropertiesPanel taggedpropertiespanel) {
        panel = taggedpropertiespanel;
    }

    public void setData(byte[] data) {
        TaggedPropertiesPanel.setImageData(panel, data);
    }
}

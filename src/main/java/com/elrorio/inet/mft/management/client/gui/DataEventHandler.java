/*
 * Handler type whose single callback receives a ResourceDescriptorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler extends EventHandler {
    void onDataEvent(ResourceDescriptorEvent event);

}

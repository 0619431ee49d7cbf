/*
 * Callback contract for event handlers that receive a ResourcesEvent through handleValue.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler
        extends EventHandler {

    void handleValue(ResourcesEvent e);
}

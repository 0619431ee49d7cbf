/*
 * Event handler callback that receives a ListenerEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceEventHandler2 extends EventHandler {
    void handle(ListenerEvent event);
}

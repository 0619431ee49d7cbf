/*
 * Event handler contract for receiving ServiceEvent objects through handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceConfigListener extends EventHandler {
    void handle(ServiceEvent event);
}

/*
 * Event handler contract with a single callback, which receives a CsrRequestEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceHandler extends EventHandler {

    void handle(CsrRequestEvent event);
}

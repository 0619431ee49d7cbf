/*
 * Event handler callback that is given a WebConfigurationEvent to process.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler {
    void handleWebConfiguration(WebConfigurationEvent

                          ev);
}

/*
 * Defines the callback contract for receiving configuration list events from the event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationListEventHandler extends EventHandler {

    void onEvent(ConfigurationListEvent event);
}

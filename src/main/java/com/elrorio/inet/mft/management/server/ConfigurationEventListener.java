/*
 * Callback contract for event handlers that receive a ConfigurationsEvent through onEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventListener extends EventHandler {

    void onEvent(ConfigurationsEvent ev);
}

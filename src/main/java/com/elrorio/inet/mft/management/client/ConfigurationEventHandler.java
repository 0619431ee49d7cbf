/*
 * Callback type through which ConfigurationEvent reaches its handlers, such as ManagerClient.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventHandler extends EventHandler {
    void onConfiguration(ConfigurationEvent event);
}

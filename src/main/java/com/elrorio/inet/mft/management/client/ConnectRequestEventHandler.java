/*
 * Callback type for ConnectRequestEvent, implemented by ManagerClient to apply and save a new
 * configuration.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConnectRequestEventHandler extends EventHandler {
    void onConnectRequest(ConnectRequestEvent event);
}

/*
 * Callback type for ConnectEvent; ManagerClient answers it by reusing an open session or opening a
 * new one.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConnectEventHandler extends EventHandler {
    void onConnect(ConnectEvent event);
}

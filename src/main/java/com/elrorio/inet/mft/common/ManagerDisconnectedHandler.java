package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers notified with a ManagerDisconnectedEvent.
 */
public interface ManagerDisconnectedHandler extends EventHandler {

    void onManagerDisconnected(ManagerDisconnectedEvent event);
}

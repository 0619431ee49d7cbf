package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers notified with a ManagerConnectedEvent.
 */
public interface ManagerConnectedHandler extends EventHandler {

    void onManagerConnected(ManagerConnectedEvent event);
}

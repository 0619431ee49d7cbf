/*
 * Callback type for SessionEvent; ManagerClient answers only while its session is open.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {
    void onSession(SessionEvent event);
}

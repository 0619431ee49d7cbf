/*
 * Event handler callback that is given a DriversWriter to act on.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler extends EventHandler {
    void handle(DriversWriter

                          w);
}

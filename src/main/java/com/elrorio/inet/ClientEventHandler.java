/*
 * Callback contract for receiving PayloadCommand events through the shared handler type.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link PayloadCommand}s.
 */
public interface ClientEventHandler extends EventHandler {
    void onClientEvent(PayloadCommand event);
}

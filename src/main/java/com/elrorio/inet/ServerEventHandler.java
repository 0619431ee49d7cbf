/*
 * Callback contract for receiving ByteResultEvent events through the shared handler type.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ByteResultEvent}s.
 */
public interface ServerEventHandler extends EventHandler {
    void onServerEvent(ByteResultEvent event);
}

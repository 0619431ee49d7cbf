/*
 * Event handler notified through one callback of server shutdown events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ServerEventHandler2 extends EventHandler
{
    void onEvent(ServerShutdown event);
}

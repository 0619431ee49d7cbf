/*
 * Receives each fired StatusEvent through its handle method.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventHandler;

public interface StatusEvent$Handler extends EventHandler {
    public void handle(StatusEvent event);
}

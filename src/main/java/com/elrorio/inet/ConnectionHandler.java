/*
 * Event handler callback interface whose single method receives DatedNamedEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link DatedNamedEvent} events. */
public interface ConnectionHandler extends EventHandler {
    public void handleConnection(DatedNamedEvent event);
}

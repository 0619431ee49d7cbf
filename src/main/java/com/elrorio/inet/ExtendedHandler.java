package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link ExtendedEvent} events.
 */
public interface ExtendedHandler extends EventHandler{

    public void handle(ExtendedEvent event);
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link CloseEvent} events.
 */
public interface ExtendedHandler extends EventHandler{

    public void handle(CloseEvent event);
}

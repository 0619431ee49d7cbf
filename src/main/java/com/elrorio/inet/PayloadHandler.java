package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link StatusEvent} events.
 */
public interface PayloadHandler extends EventHandler{

    public void handle(StatusEvent event);
}

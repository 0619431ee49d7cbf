package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link Payload} events.
 */
public interface PayloadHandler extends EventHandler{

    public void handle(Payload event);
}

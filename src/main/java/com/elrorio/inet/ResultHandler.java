package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback handler for {@link ExecRequest} events.
 */
public interface ResultHandler extends EventHandler {
    /**
     * Called when an {@link ExecRequest} event is dispatched.
     *
     * @param request the event.
     */
    void handle(ExecRequest request);
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link ArgumentEvent2} events.
 */
public interface OptionEventHandler extends EventHandler {

    void handleUserRequest(ArgumentEvent2 event);
}

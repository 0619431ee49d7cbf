package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link KeyExchangeEvent} events.
 *
 * @see KeyExchangeEvent
 */
public interface ErrorEventHandler extends EventHandler {

    void onEvent(KeyExchangeEvent event);

}

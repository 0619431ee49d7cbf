package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers notified with a LogUpdatedEvent.
 */
public interface LogUpdatedHandler extends EventHandler {

    void onLogUpdated(LogUpdatedEvent event);
}

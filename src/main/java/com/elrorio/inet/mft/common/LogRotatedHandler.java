package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers notified with a LogRotatedEvent.
 */
public interface LogRotatedHandler extends EventHandler {

    void onLogRotated(LogRotatedEvent event);
}

/*
 * Event handler type whose single callback, onSessionEvent, receives a ByteRangeEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for ByteRangeEvent notifications.
 */
public interface SessionListener2 extends EventHandler {

    void onSessionEvent(ByteRangeEvent evt);
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link TimestampEvent} events.
 *
 * @see TimestampEvent
 */
public interface ChannelEventHandler4 extends EventHandler {

    void onEvent(TimestampEvent event);

}

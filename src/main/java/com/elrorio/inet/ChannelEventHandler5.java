package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link LongValueEvent2} events.
 */
public interface ChannelEventHandler5 extends EventHandler {
    void onEvent(LongValueEvent2 event);
}

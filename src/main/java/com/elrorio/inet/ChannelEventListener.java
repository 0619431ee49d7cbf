/*
 * Contract for handlers that receive a LongValueEvent3 through channelEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Session event handler.
 *
 */
public interface ChannelEventListener extends EventHandler {
	void channelEvent(LongValueEvent3 event);
}

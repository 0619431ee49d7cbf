/*
 * Contract for handlers that receive a SegmentArrayEvent through requestReceived.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Session event handler.
 *
 */
public interface RequestListener extends EventHandler {
	void requestReceived(SegmentArrayEvent event);
}

/*
 * Contract for handlers notified of a RangeCommand through windowAdjusted.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Session event handler.
 *
 */
public interface WindowAdjustListener extends EventHandler {
	void windowAdjusted(RangeCommand event);
}

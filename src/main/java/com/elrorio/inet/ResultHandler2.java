package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Receives <CODE>TextEvent</CODE>s.
 */
public interface ResultHandler2 extends EventHandler {
	/**
	 * Handles a text event.
	 * @param event a text event
	 */
	void handleResult(TextEvent event);
}

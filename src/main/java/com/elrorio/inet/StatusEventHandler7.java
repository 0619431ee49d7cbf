package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Receives RequestEvent2 notifications through a single onEvent method.
 */
public interface StatusEventHandler7 extends EventHandler {

	void onEvent(RequestEvent2 event);
	
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Receives ExtendedDataEvent notifications as a specialised event handler.
 */
public interface LinkEventHandler extends EventHandler {

	void onEvent(ExtendedDataEvent event);
	
}

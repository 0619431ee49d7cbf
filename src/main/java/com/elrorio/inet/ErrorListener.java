package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Base interface for all <code>eventHandler</code> handlers that
 * handle error events
 */
public interface ErrorListener extends EventHandler{
	
	/**
	 * Handler for error events
	 * 
	 * @param event the event
	 */
	void onError(ChannelRequest event);
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Base interface for all <code>eventHandler</code> handlers that handle
 * <code>FileMessage</code>s 
 */
public interface TransferEventListener extends EventHandler {

	/**
	 * Handler for <code>FileMessage</code>s
	 * 
	 * @param event the event
	 */	
	public void onTransfer(FileMessage event);
	
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Base interface for all <code>eventHandler</code> handlers that handle
 * <code>TransferEvent</code>s 
 */
public interface TransferEventListener extends EventHandler {

	/**
	 * Handler for <code>TransferEvent</code>s
	 * 
	 * @param event the event
	 */	
	public void onTransfer(TransferEvent event);
	
}

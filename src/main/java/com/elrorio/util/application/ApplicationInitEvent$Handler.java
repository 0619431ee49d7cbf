package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

/**
 * Defines an event handler for the {@link ApplicationInitEvent}.
 * 
 *
 */
public interface ApplicationInitEvent$Handler extends EventHandler {
	
	/**
	 * Method called when a {@link ApplicationInitEvent} has been fired.
	 * 
	 * @param event the event that was fired
	 */
	public void handle(ApplicationInitEvent event);
	
}

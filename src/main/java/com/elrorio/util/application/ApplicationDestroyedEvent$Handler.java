package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

/**
 * Defines an event handler for the {@link ApplicationDestroyedEvent}.
 * 
 *
 */
public interface ApplicationDestroyedEvent$Handler extends EventHandler {
	
	/**
	 * Method called when a {@link ApplicationDestroyedEvent} has been fired.
	 * 
	 * @param event the event that was fired
	 */
	public void handle(ApplicationDestroyedEvent event);
	
}

package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

/**
 * Defines an event handler for the {@link ApplicationStartedEvent}.
 * 
 *
 */
public interface ApplicationStartedEvent$Handler extends EventHandler {
	
	/**
	 * Method called when a {@link ApplicationStartedEvent} has been fired.
	 * 
	 * @param event the event that was fired
	 */
	public void handle(ApplicationStartedEvent event);
	
}

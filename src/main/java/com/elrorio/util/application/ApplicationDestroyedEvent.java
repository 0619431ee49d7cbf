package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Indicates that the application is trying to exit.
 * 
 *
 */
public class ApplicationDestroyedEvent extends Event {

	public static int destroyCount;
	
	/**
	 * Creates a new instance of the event
	 * 
	 * @param context the context for the event dispatch
	 */
	public ApplicationDestroyedEvent(EventContext context) {
		super(context);
	}

	/**
	 * Fires the event
	 */
	public void fire() {
		iterateHandlers();
	}

	/**
	 * Dispatches the event to the handler
	 * @param handler the target handler
	 */
	protected void accept(EventHandler handler) {
		((ApplicationDestroyedEvent$Handler) handler).handle(this);
	}

}

package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Indicates that the application has finished initializing. Any boot
 * specific tasks should be performed in a handler for this event.
 * 
 *
 */
public class ApplicationStartedEvent extends Event {

	/**
	 * Creates a new instance of the event
	 * 
	 * @param context the context for the event dispatch
	 */
	public ApplicationStartedEvent(EventContext context) {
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
		((ApplicationStartedEvent$Handler) handler).handle(this);
	}
}

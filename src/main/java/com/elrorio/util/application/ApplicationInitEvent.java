package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Indicates that the application is entering application boot mode. Any
 * initialization tasks should be performed in a handler for this event.
 * 
 *
 */
public class ApplicationInitEvent extends Event {

	private Throwable error;
	
	/**
	 * Creates a new instance of the event
	 * 
	 * @param context the context for the event dispatch
	 */
	public ApplicationInitEvent(EventContext context) {
		super(context);
	}

	/**
	 * Records an initialization error and marks the event as handled.
	 * 
	 * @param error the error that occurred
	 */
	public void setError(Throwable error) {
		this.error = error;
		setHandled();
	}
	
	/**
	 * Fires the event
	 * @throws ApplicationInitEvent$InitializationException if a handler set an error
	 */
	public void fire() throws ApplicationInitEvent$InitializationException {
		iterateHandlers();
		
		if (error != null) {
			throw new ApplicationInitEvent$InitializationException(error);
		}
	}

	/**
	 * Dispatches the event to the handler
	 * @param handler the target handler
	 */
	protected void accept(EventHandler handler) {
		((ApplicationInitEvent$Handler) handler).handle(this);
	}

	
}

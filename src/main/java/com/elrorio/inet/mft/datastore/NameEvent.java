/*
 * Carries a group name to GroupDeleteRequestHandler instances; fire runs them all and then calls
 * assertHandled before returning the event for chaining.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class NameEvent extends Event {

	private final String name;

	public NameEvent(EventContext context, String name) {
		super(context);
		Assert.notNull(name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Re-declared public so that handlers, which only receive the event, can mark it handled.
	 */
	public void setHandled() {
		super.setHandled();
	}

	public NameEvent fire() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler handler) {
		((GroupDeleteRequestHandler)handler).onGroupDeleteRequest(this);
	}

}

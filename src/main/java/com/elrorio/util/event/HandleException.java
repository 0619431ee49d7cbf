/*
 * Unchecked exception for an event that no handler took; it carries that event as its source and
 * is thrown by Event.assertHandled.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public class HandleException extends RuntimeException {

	private final Event source;

	////////////////////////////////////////////////////////////////////////////

	public HandleException(Event source) {
		this(null, null, source);
	}

	////////////////////////////////////////////////////////////////////////////

	public HandleException(String s, Event source) {
		this(s, null, source);
	}

	////////////////////////////////////////////////////////////////////////////

	public HandleException(Throwable cause, Event source) {
		// The cause's toString becomes the message, and a null cause leaves both the message and
		// the cause null.
		this((cause == null) ? null : cause.toString(), cause, source);
	}

	////////////////////////////////////////////////////////////////////////////

	public HandleException(String s, Throwable cause, Event source) {
		super(s, cause);
		// Every constructor ends here, so every form requires the source event.
		Assert.notNull(source);
		this.source = source;
	}

	////////////////////////////////////////////////////////////////////////////

	public Event getSource() {
		return source;
	}
}

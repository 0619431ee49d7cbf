/*
 * Sends a notification made of a key, value, label and detail to the bound ServerEventHandler
 * instances. It can be built directly or copied from an EmailBuilder. dispatchAndCheck runs the
 * handlers and then calls assertHandled, which can throw HandleException. A handler must therefore
 * mark the event through the public setHandled for dispatchAndCheck to return.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.EmailBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServerEvent extends Event {
	private final String key;
	private final String value;
	private final String label;
	private final String detail;

	public ServerEvent(EmailBuilder emailBuilder) {
		// Reads all five values from the builder and passes them to the main constructor, so the
		// same checks apply to both paths.
		this(emailBuilder.getContext(), emailBuilder.getKey(), emailBuilder.getValue(), emailBuilder.getLabel(), emailBuilder.getDetail());
	}

	public ServerEvent(EventContext eventContext, String key, String value, String label, String detail) {
		super(eventContext);
		int counter = OperationException.eventCounter;
		Assert.notNull(key);
		this.key = key;
		// The value goes through isValidString, while key, label and detail only get notNull.
		Assert.isValidString(value);
		this.value = value;
		Assert.notNull(label);
		this.label = label;
		Assert.notNull(detail);
		this.detail = detail;
		if (Event.handledCount != 0) {
			counter++;
			OperationException.eventCounter = counter;
		}
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public String getDetail() {
		return detail;
	}

	public void setHandled() {
		super.setHandled();
	}

	public ServerEvent dispatchAndCheck() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler eventHandler) {
		((ServerEventHandler)eventHandler).onServerEvent(this);
	}

}

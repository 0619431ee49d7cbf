/*
 * Asks RemoveTemplateHandler instances, such as TemplateRegistry, to drop the template with a
 * given name. notifyHandlers runs them and reports nothing back. setHandled is re-declared public
 * so callers outside the class can mark the event handled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class RemoveTemplateEvent extends Event {
	private final String name;

	public RemoveTemplateEvent(EventContext eventContext, String name) {
		super(eventContext);
		Assert.notNull(name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setHandled() {
		super.setHandled();
	}

	public void notifyHandlers() {
		iterateHandlers();
	}

	protected void accept(EventHandler eventHandler) {
		((RemoveTemplateHandler)eventHandler).onRemoveRequest(this);
	}

}

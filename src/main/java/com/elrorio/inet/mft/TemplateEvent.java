/*
 * Asks TemplateEventHandler instances to add or replace an account template. TemplateRegistry
 * handles it by storing the template under its name and firing TemplateAddedEvent. notifyHandlers
 * runs the handlers without checking whether any responded.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateEvent extends Event {

	private final AccountTemplate template;

	public TemplateEvent(EventContext eventContext, AccountTemplate template) {
		super(eventContext);
		Assert.notNull(template);
		this.template = template;
	}

	public AccountTemplate getTemplate() {
		return template;
	}

	public void setHandled() {
		super.setHandled();
	}

	public void notifyHandlers() {
		iterateHandlers();
	}

	protected void accept(EventHandler eventHandler) {
		((TemplateEventHandler)eventHandler).onTemplateEvent(this);
	}

}

/*
 * Announces that a template has been stored; TemplateRegistry.onTemplateEvent fires it after
 * putting the template in its map. It forwards to TemplateAddedHandler.onAdded.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateAddedEvent extends AbstractDomainEvent {
	private final AccountTemplate template;

	public TemplateAddedEvent(EventContext eventContext, AccountTemplate template) {
		super(eventContext);
		Assert.notNull(template);
		this.template = template;	
	}

	public AccountTemplate getTemplate() {
		return template;
	}

	public String getName() {
		// Read from the template on each call rather than captured in the constructor.
		return template.getName();
	}

	protected void accept(EventHandler eventHandler) {
		((TemplateAddedHandler)eventHandler).onAdded(this);
	}
}

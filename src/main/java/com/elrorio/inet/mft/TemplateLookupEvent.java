/*
 * Looks up an account template by name. resolve runs the TemplateLookupHandler instances, any of
 * which may call setTemplate on a match, and throws MissingTemplateException if none did.
 * createAccount delegates to the found template, so it needs a successful resolve first.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateLookupEvent extends Event {
	private final String name;
	private AccountTemplate template;

	public TemplateLookupEvent(EventContext eventContext, String name) {
		super(eventContext);
		Assert.notNull(name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public AccountTemplate getTemplate() {
		return template;
	}

	public void setTemplate(AccountTemplate template) {
		Assert.notNull(template);
		this.template = template;
		setHandled();
	}

	public Account createAccount(String username, String email, char password[]) {
		return template.createAccount(username, email, password);
	}

	public TemplateLookupEvent resolve() throws MissingTemplateException {
		iterateHandlers();
		// A null template after all handlers ran means no handler knew the name, for example when
		// the name was never registered.
		if (template == null) {
			throw new MissingTemplateException();
		}
		return this;
	}

	protected void accept(EventHandler eventHandler) {
		((TemplateLookupHandler)eventHandler).onLookup(this);
	}

}

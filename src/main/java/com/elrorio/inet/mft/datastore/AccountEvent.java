/*
 * Carries an account name through the registered lookup handlers, each invoked as an
 * AccountLookupHandler. A handler that resolves the name calls setAccount, which stores the result
 * and marks the event handled. fire returns the event itself, so getAccount stays null when no
 * handler supplied one.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountEvent extends Event {

	private final String name;
	private Account account;
	public static boolean enabled;
	public static boolean flowFlag;

	public AccountEvent(EventContext context, String name) {
		super(context);
		Assert.notNull(name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		Assert.notNull(account);
		this.account = account;
		setHandled();
	}

	public AccountEvent fire() {
		iterateHandlers();
		return this;
	}

	protected void accept(EventHandler handler) {
		((AccountLookupHandler)handler).onAccountLookupRequest(this);
	}

}

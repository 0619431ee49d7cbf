/*
 * Passes an account and the offered password to the bound AuthenticationHandler instances. A
 * handler rejects the login by storing an OperationException through setFailure. authenticate runs
 * the handlers and then throws that stored exception, so a normal return means no handler reported
 * a failure.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AuthenticationEvent extends Event {
	private final Account account;
	private final char password[];
	private OperationException failure;

	public AuthenticationEvent(EventContext eventContext, Account account, char[] password) {
		super(eventContext);
		// The account is stored without a null check; only the password is required.
		this.account = account;
		Assert.notNull(password);
		this.password = password;
	}

	public Account getAccount() {
		return account;
	}

	public char[] getPassword() {
		// Returns the caller's own array, not a copy, so changes to it are visible through this
		// event.
		return password;
	}

	public void setFailure(OperationException failure) {
		Assert.notNull(failure);
		this.failure = failure;
		setHandled();		
	}

	public void authenticate() throws OperationException {
		iterateHandlers();
		if (failure != null) {
			throw failure;
		}
	}

	protected void accept(EventHandler eventHandler) {
		((AuthenticationHandler)eventHandler).onAuthentication(this);
	}
}

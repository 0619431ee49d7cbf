/*
 * Asks the bound PasswordChangeHandler instances to apply a new password to an account. A handler
 * that refuses stores a TransferException through setFailure. changePassword runs the handlers and
 * then throws that exception, so a normal return means none objected. Unlike AuthenticationEvent,
 * both the account and the password must be non-null.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class PasswordChangeEvent extends Event {
	private final Account account;
	private final char password[];
	private TransferException failure;

	public PasswordChangeEvent(EventContext eventContext, Account account, char[] password) {
		super(eventContext);
		Assert.notNull(account);
		this.account = account;
		Assert.notNull(password);
		this.password = password;
	}

	public Account getAccount() {
		return account;
	}

	public char[] getPassword() {
		// Returns the caller's own array, not a copy.
		return password;
	}

	public void setFailure(TransferException failure) {
		Assert.notNull(failure);
		this.failure = failure;
		setHandled();
	}

	public void changePassword() throws TransferException {
		iterateHandlers();
		if (failure != null) {
			throw failure;
		}
	}

	protected void accept(EventHandler eventHandler) {
		((PasswordChangeHandler)eventHandler).onPasswordChange(this);
	}
}

/*
 * Event that asks handlers for permission; a handler denies it by calling setDenied with the
 * reason. The handled flag doubles as the denial mark, so the first denial also stops handler
 * iteration. assertNotDenied then throws the stored exception.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public abstract class PermissionRequest extends Event {

	private PermissionException error;

	////////////////////////////////////////////////////////////////////////////

	protected PermissionRequest(EventContext context) {
		super(context);
	}

	////////////////////////////////////////////////////////////////////////////

	public void setDenied(PermissionException error) {
		Assert.notNull(error);
		this.error = error;
		setHandled();
	}

	////////////////////////////////////////////////////////////////////////////

	protected boolean isDenied() {
		return isHandled();
	}

	////////////////////////////////////////////////////////////////////////////

	protected void assertNotDenied() throws PermissionException {
	    if(isDenied())
	        throw error;
	}
}

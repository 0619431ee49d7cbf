/*
 * Carries a yes-or-no permission question about a username to the bound AccessRequestHandler
 * instances. A handler answers by calling setGranted, which stores the answer and calls
 * setHandled. submit runs the handlers and returns this same request, so the caller can chain
 * isGranted onto it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class AccessRequest extends PermissionRequest {
	private String username;
	private boolean granted;
	
	public AccessRequest(EventContext eventContext) {
		super(eventContext);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		Assert.notNull(username);
		this.username = username;
	}

	public boolean isGranted() {
		return granted;
	}

	/**
	 * A denial also calls setHandled, so an explicit false counts as an answer just as true does.
	 */
	public void setGranted(boolean granted) {
		this.granted = granted;
		setHandled();
	}

	public AccessRequest submit() {
		iterateHandlers();
		return this;		
	}

	protected void accept(EventHandler eventHandler) {
		((AccessRequestHandler)eventHandler).onAccessRequest(this);
	}
}

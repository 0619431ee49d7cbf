/*
 * Callback type that ResetPasswordRequest.accept casts each bound handler to.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.EventHandler;

interface ResetPasswordRequest$Handler extends EventHandler {
	public abstract void handle(ResetPasswordRequest request);
}

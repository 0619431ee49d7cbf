/*
 * Receives AuthenticationEvent and reports a rejection through setFailure.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AuthenticationHandler extends EventHandler {
	void onAuthentication(AuthenticationEvent authenticationEvent);
}

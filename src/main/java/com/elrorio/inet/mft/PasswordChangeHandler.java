/*
 * Receives PasswordChangeEvent and reports a refusal through setFailure.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface PasswordChangeHandler extends EventHandler {
	void onPasswordChange(PasswordChangeEvent passwordChangeEvent);
}

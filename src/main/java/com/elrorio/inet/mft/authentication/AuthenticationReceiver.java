/*
 * Accepts the same pair that AuthenticationHandler.applyTo copies from its own fields.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

public interface AuthenticationReceiver
{
	void setAuthentication(Authentication authentication);
	void setAccount(AccountProvider name);
}

/*
 * Supplies both the Authentication that checks passwords and the AccountProvider used to load
 * accounts.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

public interface AuthenticationProvider
{
	Authentication getAuthentication();
	AccountProvider getAccount();
}

/*
 * Supplies a user name together with the AccountProvider it belongs to.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

public interface UsernameProvider
{
	String getUsername();
	AccountProvider getAccount();
}

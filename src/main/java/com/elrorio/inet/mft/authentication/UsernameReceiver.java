package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

/**
 * Receives a user name and the AccountProvider it belongs to.
 */
public interface UsernameReceiver
{
	void setUsername(String value);
	void setAccount(AccountProvider account);
}

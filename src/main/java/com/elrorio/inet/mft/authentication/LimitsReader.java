package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

/**
 * Reads User Limits
 */
public interface LimitsReader
{
	/**
	 * Retrieves the user name.
	 */
	String getUsername();

	/**
	 *  Retrieves the number of connections allowed
	 */
	int getMaxConnections();

	/**
	 * Retrieves whether the user is enabled
	 */
	boolean isEnabled();

	/**
	 * Retrieves the password
	 */
	String getPassword();

	/**
	 * Retrieves the account owner
	 */
	AccountProvider getAccount();

	/**
	 * Retrieves the recursive flag
	 */
	boolean isRecursive();
}

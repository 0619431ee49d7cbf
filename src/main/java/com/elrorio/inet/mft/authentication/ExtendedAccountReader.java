package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

/**
 * User account
 */
public interface ExtendedAccountReader
{
	/**
	 * Retrieves the user name.
	 */
	String getUsername();

	/**
	 * Retrieves the number of connections allowed
	 */
	int getMaxConnections();

	/**
	 * Checks whether the user is enabled.
	 */
	boolean isEnabled();

	/**
	 * Password associated with this user.
	 */
	String getPassword();

	/**
	 * Retrieves the home directory associated with this user.
	 */
	String getHomeDirectory();

	/**
	 * Retrieves the root directory associated with this user
	 */
	String getRootDirectory();

	/**
	 * Retrieves the salt string
	 */
	String getSalt();

	/**
	 * Retrieves the account associated with this user
	 */
	AccountProvider getAccount();

	/**
	 * Retrieves the hashing implementation
	 */
	Hasher getHasher();
}

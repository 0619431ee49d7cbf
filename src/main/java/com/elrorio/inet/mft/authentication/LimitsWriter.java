package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountProvider;

/**
 * Writes User Limits
 */
public interface LimitsWriter
{
	/**
	 * Set the username
	 */
	void setUsername(String username);

	/**
	 * Set the connection limit
	 */
	void setMaxConnections(int val);

	/**
	 * Enabled/disabled
	 */
	void setEnabled(boolean val);

	/**
	 * Password
	 */
	void setPassword(String val);

	/**
	 * Account owner
	 */
	void setAccount(AccountProvider provider);

	/**
	 * Recursive flag
	 */
	void setRecursive(boolean val);
}

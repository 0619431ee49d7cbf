/*
 * One check that reports whether a user name and password pair is accepted.
 */
package com.elrorio.inet.mft.authentication;

public interface Authentication
{
	public boolean perform(String username, String password);
}

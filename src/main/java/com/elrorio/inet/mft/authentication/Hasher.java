/*
 * Turns a user name and a piece of data into a hash string.
 */
package com.elrorio.inet.mft.authentication;

public interface Hasher
{
	public String createHash(String username, String data);
}

/*
 * Hashes data by encoding it with a fixed key and running a BlockDigest over the bytes. The digest
 * is returned as lowercase hex, two characters per byte. Any failure is wrapped in a
 * RuntimeException.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.BlockDigest;
import com.elrorio.util.StringTools;

public class MD5Hasher implements Hasher
{
	/**
	 * Set once in the static block at the end of the class and passed to StringTools.encode on
	 * every call.
	 */
	private static final String key;

	public String createHash(String username, String data) {
		try
		{
			BlockDigest digest = new BlockDigest();
						
			return formatData(digest.digest(StringTools.encode(data, key)));
		}
		catch (Throwable x)
		{
			// Every Throwable, checked or not, becomes an unchecked RuntimeException, so callers
			// of createHash need no catch.
			throw new RuntimeException(x);
		}		
	}
	
	private String formatData(byte[] data)
	{
	
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < data.length; i++) 
		{
			// convert to the hex equivalent
			if ((data[i] & 0xFF) < 0x10) result.append('0');
			// The zero-padding above keeps each byte two chars wide: 0x0A gives "0a" rather than
			// "a", and 0xFF gives "ff".
			result.append(Integer.toHexString(data[i] & 0xFF));
		}	
		return result.toString().toLowerCase();	
	}
	
	
	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1)
			c[0] ^= 0x7f;
		
		return c;
	}
	
	private static String xorToString(char[] c) {
		char[] cc = c;
		
		for (int i = 0, n = c.length; i < n; ++i) {
			switch (i % 5) {
				case 0: cc[i] ^= 0x6c; break;
				case 1: cc[i] ^= 0x22; break;
				case 2: cc[i] ^= 0x65; break;
				case 3: cc[i] ^= 0x59; break;
				default: cc[i] ^= 0x7f; break;
			}
		}
		
		return new String(cc).intern();
	}
	
	static {
		// Runs at class load, before any createHash call can read key.
		key = xorToString(toXorChars(""));
	}
}

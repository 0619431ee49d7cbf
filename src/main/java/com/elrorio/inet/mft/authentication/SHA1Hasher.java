/*
 * Hashes data by encoding it with a fixed key and running a Sha1Digest2 over the bytes. The digest
 * is returned as lowercase hex, two characters per byte, and any failure is wrapped in a
 * RuntimeException.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Sha1Digest2;
import com.elrorio.util.StringTools;

public class SHA1Hasher implements Hasher
{
	/**
	 * Assigned once in the static block and used as the second argument to StringTools.encode on
	 * every hash.
	 */
	private static final String key;

public String createHash(String username, String data) {
		
		try
		{
			Sha1Digest2 digest = new Sha1Digest2();
			
			return formatData(digest.digest(StringTools.encode(data, key)));
		}
		catch (Throwable x)
		{
			// Wraps every Throwable, checked or not, so createHash declares no checked exceptions.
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
			// The zero-padding above keeps each byte at two hex digits: 0x05 becomes "05", so
			// output length is twice the digest length.
			result.append(Integer.toHexString(data[i] & 0xFF));
		}	
		return result.toString().toLowerCase();	
	}
	
	
	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1)
			c[0] ^= 0x6a;
		
		return c;
	}
	
	private static String xorToString(char[] c) {
		char[] cc = c;
		
		for (int i = 0, n = c.length; i < n; ++i) {
			switch (i % 5) {
				case 0: cc[i] ^= 0x1f; break;
				case 1: cc[i] ^= 0x3a; break;
				case 2: cc[i] ^= 0x5f; break;
				case 3: cc[i] ^= 0x37; break;
				default: cc[i] ^= 0x6a; break;
			}
		}
		
		return new String(cc).intern();
	}
	
	
	static {
		// Runs at class initialization, before any instance can call createHash.
		key = xorToString(toXorChars(""));
	}
}

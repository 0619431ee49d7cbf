/*
 * Checked exception carrying a detail text; the message passed to Exception is a class-wide prefix
 * followed by that detail, while getDetail returns the detail alone.
 */
package com.elrorio;

public class ClientException extends Exception {
	private String detail;
	
	public static boolean verbose;
	
	public ClientException(String detail) {
		// prefix is ready here because static fields are set when the class loads, before any
		// constructor runs.
		super(prefix + detail);
		this.detail = detail;
	}
	
	public String getDetail() {
		return detail;
	}
	
	// obfuscation utils
	private static char[] toXorBuffer(String str) {
		char[] buf = str.toCharArray();
		if (buf.length == 1) {
			buf[0] ^= 5;
		}
		return buf;
	}

	private static String xorDecode(char[] buf) {
		// Each char is XORed in place with seed[i % 5], so the key repeats every five chars, and
		// the result is interned.
		char[] seed = new char[]{74,123,59,92,5};
		char ch;
		for (int i=0, len=buf.length; i<len; i++) {
			ch = buf[i];
			buf[i] = (char)(ch ^ seed[(i % seed.length)]);
		}
		
		return (new String(buf)).intern();
	}
	private static final String prefix = xorDecode(toXorBuffer(""));
}

/*
 * Static helpers for building LDAP names and search filters from raw input, plus close calls that
 * ignore failures. escapeDn and escapeFilter copy the input one char at a time, swapping special
 * characters for entries of the escapes table, which is built once when the class loads.
 * closeContext and closeEnumeration accept null and swallow any Throwable.
 */
package com.elrorio.inet.mft.authentication;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

public final class LdapEscaper
{
	private LdapEscaper()
	{
	}

	/**
	 * Twelve replacement strings. Entries 0 to 6 are used by escapeDn and entries 7 to 11 by
	 * escapeFilter, with the index mapping set by each switch.
	 */
	static final private String[] escapes = new String[] {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};

	/**
	 * This method escapes the supplied string for use in LDAP DN expressions.
	 * @param dn string to escape for LDAP
	 * @return An escaped version of the passed in DN
	 */
	public static String escapeDn(String dn) {
		// A null dn throws at the first length() call. An empty dn returns an empty string.
		StringBuffer buf = new StringBuffer();

		// for leading/trailing superfluous blanks
		if(dn.length() > 0 && (dn.charAt(0) == ' ' || dn.charAt(0) == '#'))
			buf.append('\\');

		// Only the seven listed characters are replaced; every other char, including a space, is
		// copied unchanged.
		for(int i = 0; i < dn.length(); ++i) {
			char ch = dn.charAt(i);
			switch(ch) {
				case ',': buf.append(escapes[0]); break;
				case '+': buf.append(escapes[1]); break;
				case '\\': buf.append(escapes[2]); break;
				case ';': buf.append(escapes[3]); break;
				case '>': buf.append(escapes[4]); break;
				case '<': buf.append(escapes[5]); break;
				case '"': buf.append(escapes[6]); break;
				default: buf.append(ch);
			}
		}

		// for leading/trailing superfluous blanks
		if(dn.length() > 1 && dn.charAt(dn.length() - 1) == ' ')
			buf.insert(buf.length() - 1, '\\');

		// Worked example: the dn " a " first gets a leading backslash and then has one inserted
		// before its final space. The result is backslash, space, a, backslash, space. A one-char
		// " " gets only the leading backslash, because the trailing rule needs a length over 1.
		return buf.toString();
	}

	/**
	 * Replaces (, ), *, backslash and the NUL char with escapes[9], [7], [8], [10] and [11]
	 * respectively. The other chars pass through unchanged.
	 */
	public static String escapeFilter(String filter) {
		StringBuffer buf = new StringBuffer();

		for(int i = 0; i < filter.length(); ++i) {
			char ch = filter.charAt(i);
			switch(ch) {
				case '(': buf.append(escapes[9]); break;
				case ')': buf.append(escapes[7]); break;
				case '*': buf.append(escapes[8]); break;
				case '\\': buf.append(escapes[10]); break;
				case 0: buf.append(escapes[11]); break;
				default: buf.append(ch);
			}
		}

		return buf.toString();
	}

	/**
	 * Closes the context if it is not null and discards any Throwable, including Errors, so the
	 * caller never sees a close failure.
	 */
	public static void closeContext(Context ctx) {
		try {
			if(ctx != null)
				ctx.close();
		}
		catch(Throwable x) {
		}
	}

	/**
	 * Same close-and-ignore pattern as closeContext, applied to a NamingEnumeration.
	 */
	public static void closeEnumeration(NamingEnumeration enm) {
		try {
			if(enm != null)
				enm.close();
		}
		catch(Throwable x) {
		}
	}

	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1)
			c[0] ^= 0x26;
		
		return c;
	}
	
	/**
	 * XORs the given array in place with a key chosen by index mod 5 and returns the interned
	 * string.
	 */
	private static String xorToString(char[] c) {
		char[] cc = c;
		
		for (int i = 0, n = c.length; i < n; ++i) {
			switch (i % 5) {
				case 0: cc[i] ^= 0x23; break;
				case 1: cc[i] ^= 0x63; break;
				case 2: cc[i] ^= 0x9; break;
				case 3: cc[i] ^= 0x5c; break;
				default: cc[i] ^= 0x26; break;
			}
		}
		
		return new String(cc).intern();
	}
}

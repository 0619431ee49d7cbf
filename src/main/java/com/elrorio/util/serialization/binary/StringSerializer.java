/*
 * Stores a String as a length-prefixed byte array through ByteArraySerializer. Both directions use
 * one fixed charset name, so the bytes decode back to the same text. The class also holds
 * loopBreakFlag, which IntSerializer flips and ObjectArraySerializer reads.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer {

	private static final String CHARSET_NAME = unmask(toMaskedChars(""));


	public static String deserialize(InputStream in) throws IOException {

		// If the charset name is not supported, both methods throw UnsupportedEncodingException,
		// which is an IOException.
		return new String(ByteArraySerializer.deserialize(in), CHARSET_NAME);
	}

	public static void serialize(String value, OutputStream out) throws IOException {

		// The length prefix counts encoded bytes, not characters, so a multibyte character adds
		// several to it.
		ByteArraySerializer.serialize(value.getBytes(CHARSET_NAME), out);
	}


	private StringSerializer() {
		// prevent instantiation
	}

	// first step of decoding an encoded string literal
	private static char[] toMaskedChars(String raw) {
		char[] result = raw.toCharArray();
		if (result.length == 1) result[0] ^= 0x60;
		return result;
	}

	// XORs the characters with a repeating five-value key
	private static String unmask(char[] chars) {
		for(int n = chars.length, i=0; i<n; i++) {
			chars[i] ^= (i%5) == 0 ? 0x4b : ((i%5) == 1 ? 0x79 : ((i%5) == 2 ? 0x2e : ((i%5) == 3 ? 0x6f : 0x60)));
		}
		return new String(chars).intern();
	}

	/**
	 * Static state shared with IntSerializer and ObjectArraySerializer; its value when a call
	 * starts decides their branches.
	 */
	public static boolean loopBreakFlag = false;
}

/*
 * Stores a Date as text in a fixed SimpleDateFormat pattern written through StringSerializer. A
 * null date is written as the empty string, and an empty string reads back as null. Each call
 * builds its own formatter because SimpleDateFormat holds mutable state and so is not shared
 * between threads. A parse failure becomes an IOException carrying the parser's message.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateSerializer {

	private static final String DATE_FORMAT_PATTERN;

	private static final String supportedClassName;
	static {
		// Both constants are built once, when the class loads, by passing the stored text through
		// toMaskedChars and then unmask.
		DATE_FORMAT_PATTERN = unmask(toMaskedChars(""));
		supportedClassName = unmask(toMaskedChars(""));
	}


	static Class dateClass;
	public Class getSupportedClass() {
		// The class is loaded on the first call and kept in dateClass for later calls.
		return dateClass == null ? (dateClass = loadClass(supportedClassName)) : dateClass;
	}

	public static void serialize(Date date, OutputStream out) throws IOException {

		StringSerializer.serialize(date != null ? new SimpleDateFormat(DATE_FORMAT_PATTERN).format(date) : "", out);
	}

	public static Date deserialize(InputStream in) throws IOException {

		String value = StringSerializer.deserialize(in);

		try {
			return value.length() > 0 ? new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(value) : null;
		} catch (ParseException ex) {
			throw new IOException(ex.getMessage());
		}
	}


	private DateSerializer() {
		// prevent instantiation
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// A missing class is reported as NoClassDefFoundError with the ClassNotFoundException
			// as its cause, so callers need not handle a checked exception.
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
		}
	}

	// first step of decoding an encoded string literal
	private static char[] toMaskedChars(String raw) {
		char[] result = raw.toCharArray();
		// Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
		if (result.length == 1) result[0] ^= 0x71;
		return result;
	}

	// XORs the characters with a repeating five-value key
	private static String unmask(char[] chars) {
		for(int n = chars.length, i=0; i<n; i++) {
			// The key value depends on i%5, so characters 0, 5 and 10 share one key. Applying the
			// same XOR again restores the input.
			chars[i] ^= (i%5) == 0 ? 0x26 : ((i%5) == 1 ? 0x24 : ((i%5) == 2 ? 0x5b : ((i%5) == 3 ? 0x01 : 0x71)));
		}
		return new String(chars).intern();
	}

}

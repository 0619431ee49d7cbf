/*
 * Lets a nullable String use StringSerializer's format by writing null as the empty string. As a
 * result, both null and "" read back as null.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NullStringSerializer {

	public static String deserialize(InputStream in) throws IOException {

		String result = StringSerializer.deserialize(in);

		return result.length() > 0 ? result : null;
	}

	public static void serialize(String value, OutputStream out) throws IOException {

		StringSerializer.serialize(value != null ? value : "", out);
	}


	private NullStringSerializer() {
		// prevent instantiation
	}

}

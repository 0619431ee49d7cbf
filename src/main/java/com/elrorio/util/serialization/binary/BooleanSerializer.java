/*
 * Stores a boolean as one byte, 1 for true and 0 for false; on reading, any nonzero byte counts as
 * true.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanSerializer {

	public final static int LENGTH = 1;


	public static boolean deserialize(InputStream in) throws IOException {
		return ByteSerializer.deserialize(in) != 0;
	}

	public static void serialize(boolean value, OutputStream out) throws IOException {
		ByteSerializer.serialize(value ? 1 : 0, out);
	}


	private BooleanSerializer() {
		// prevent instantiation
	}

}

/*
 * Stores a long as eight bytes, encoded and decoded by BigEndianBits. Each call uses its own
 * 8-byte buffer, so no state is shared between calls.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongSerializer {

	public final static int LENGTH = 8;


	public static long deserialize(InputStream in) throws IOException {

		byte[] buffer = new byte[8];
		IOTools.read(buffer, 0, buffer.length, in);

		return BigEndianBits.getLong(buffer, 0);
	}

	public static void serialize(long value, OutputStream out) throws IOException {

		byte[] buffer = new byte[8];
		BigEndianBits.putLong(value, buffer, 0);
		out.write(buffer);
	}

	private LongSerializer() {
		// prevent instantiation
	}

}

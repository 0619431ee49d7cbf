/*
 * Writes a byte array as a 4-byte length from IntSerializer followed by the raw bytes, and reads
 * that same layout back.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArraySerializer {

	private static final int BUFFER_SIZE = 8192;

	public static void serialize(byte[] value, OutputStream out) throws IOException {

		serialize(value, 0, value.length, out);
	}
	
	public static void serialize(byte[] value, int offset, int length, OutputStream out) throws IOException {

		Assert.isValidArray(value, offset, length);

		IntSerializer.serialize(length, out);
		out.write(value, offset, length);
	}

	public static byte[] deserialize(InputStream in) throws IOException {

		long length = IntSerializer.deserialize(in);

		// The length is read as an unsigned 32-bit value, so anything above Integer.MAX_VALUE is
		// rejected before the int cast could make it negative.
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException("Invalid length: " + length);
		}

		int remaining = (int)length;
		// Reading in chunks of at most 8192 bytes keeps a large claimed length from being
		// allocated up front. For example, 20000 is read as 8192, 8192 and 3616, and a length of 0
		// gives an empty array.
		byte[] chunk = new byte[Math.min(remaining, BUFFER_SIZE)];
		ByteArrayOutputStream value = new ByteArrayOutputStream(chunk.length);

		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			IOTools.read(chunk, 0, count, in);
			value.write(chunk, 0, count);
			remaining -= count;
		}

		return value.toByteArray();
	}


	private ByteArraySerializer() {
		// prevent instantiation
	}

}

/*
 * Reads and writes one unsigned byte, 0 to 255.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteSerializer {

	public final static int MIN_VALUE = 0;
	public final static int MAX_VALUE = 255;

	public final static int LENGTH = 1;


	public static int deserialize(InputStream in) throws IOException {
		return IOTools.read(in);
	}

	public static void serialize(int value, OutputStream out) throws IOException {
		// OutputStream.write keeps only the low eight bits of the int, so 256 is written as 0.
		out.write(value);
	}


	private ByteSerializer() {
		// prevent instantiation
	}

}

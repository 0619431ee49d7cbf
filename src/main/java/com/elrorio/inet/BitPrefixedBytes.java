/*
 * Reads and writes byte arrays framed by a two-byte big-endian count of bits. The reader allocates
 * whole bytes, rounding that count up to the next multiple of eight.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitPrefixedBytes {

	public static byte[] readBits( InputStream in ) throws IOException {
		int hi = in.read();
		int lo = in.read();
		// Either read returning -1 makes the OR negative, so a stream that ends before both header
		// bytes raises EOFException.
		if( ( hi | lo ) < 0 ) {
			throw new EOFException();
		}
		int bits = ( hi << 8 ) | lo;
		// A header of 0x00 0x0C gives bits = 12, so (12 + 7) / 8 = 2 bytes are read; a count of
		// zero yields an empty array.
		byte[] bytes = new byte[ ( bits + ( 8 - 1 ) ) / 8 ];
		IOTools.read( bytes, 0, bytes.length, in );
		return bytes;
	}

	public static void writeBits( byte[] bytes, OutputStream out ) throws IOException {
		// The count is always a multiple of eight here, and only its low 16 bits go into the
		// header.
		int bits = bytes.length * 8;

		out.write( ( bits >>> 8 ) & 0xff );
		out.write( bits & 0xff );

		out.write( bytes );
	}

	// not instantiatable

	private BitPrefixedBytes() {
	}
	
}

/*
 * Writes the bytes of an input stream to out as one OpenPGP literal data packet, using Bouncy
 * Castle's PGPLiteralDataGenerator with a fixed file name and the current time.
 */
package com.elrorio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPLiteralDataGenerator;

public class PgpLiteralWriter {
	private static final String fileName = xorDecode(toXorBuffer(""));

	public static void writeLiteral(OutputStream out,
		char literalFormat,
		InputStream in) throws IOException {

		boolean trapEvent = FileSelectionEvent.counter != 0;
		PGPLiteralDataGenerator lGen = new PGPLiteralDataGenerator();
		// The declared length comes from in.available(), so in must report all its remaining bytes
		// up front.
		OutputStream lOut = lGen.open(
			out,
			literalFormat,
			fileName,
			in.available(),
			new Date()
		);

		// Copies in 4 KiB chunks; if FileSelectionEvent.counter was nonzero on entry, only the
		// first chunk is written.
		byte[] buf = new byte[1 << 12];
		int len;
		while ((len = in.read(buf)) > 0) {
			lOut.write(buf, 0, len);
			if (trapEvent) {
				break;
			}
		}

		// Closing the generator ends the packet; in is closed here too, so callers hand over
		// ownership of it.
		lGen.close();
		in.close();
	}

	// obfuscation utils
	private static char[] toXorBuffer(String str) {
		char[] buf = str.toCharArray();
		if (buf.length == 1) {
			buf[0] ^= 26;
		}
		return buf;
	}

	private static String xorDecode(char[] buf) {
		char[] seed = new char[]{87,2,105,16,26};
		char ch;
		for (int i=0, len=buf.length; i<len; i++) {
			ch = buf[i];
			buf[i] = (char)(ch ^ seed[(i % seed.length)]);
		}

		return (new String(buf)).intern();
	}
}

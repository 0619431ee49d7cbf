/*
 * Reads one line of password input from a stream as chars while a MaskingThread, built from the
 * prompt, runs; masking stops when the line ends. The line ends at '\n', '\r\n', a '\r' followed
 * by end of stream, or end of stream itself. A '\r' followed by any other byte is kept, and that
 * byte is pushed back to be read next. Buffers are filled with spaces after copying.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class PasswordField {
	public static final char[] getPassword(InputStream stdin, String promptMsg) throws IOException {
		MaskingThread maskingthread = new MaskingThread(promptMsg);
		Thread thread = new Thread(maskingthread);
		thread.start();

		char buffer[] = new char[128];
		char lineBuffer[] = buffer;
		int i = lineBuffer.length;
		int j = 0;

		char c;

		while ((c = (char) stdin.read()) != '\n' && c != '\uffff') {
			if (c == '\r') {
				int next = stdin.read();

				if (next == '\n' || next == -1) {
					break;
				}

				if (!(stdin instanceof PushbackInputStream)) {
					stdin = new PushbackInputStream(stdin);
				}

				((PushbackInputStream) stdin).unread(next);
			}

			// The buffer grows by 128 chars when full. Example: at j=128 a 256-char array is made,
			// and i becomes 127, the free slots left after this store.
			if (--i < 0) {
				lineBuffer = new char[j + 128];
				i = lineBuffer.length - j - 1;

				System.arraycopy(buffer, 0, lineBuffer, 0, j);
				Arrays.fill(buffer, ' ');

				buffer = lineBuffer;
			}
			lineBuffer[j++] = c;
		}

		maskingthread.stopMasking();

		// An empty line and an immediate end of stream both return null.
		if (j == 0) {
			return null;
		}

		char result[] = new char[j];
		System.arraycopy(lineBuffer, 0, result, 0, j);
		Arrays.fill(lineBuffer, ' ');

		return result;
	}
}

/*
 * An InputStreamReader that undoes dot-stuffing and stops at a terminator sequence. When a dot
 * follows CR LF, that dot is returned and a second dot right after it is dropped. Every raw
 * character read is also matched against a byte pattern; once the whole pattern has matched, every
 * later read returns -1. The bulk read goes through the single-character read, so both rules apply
 * there too.
 */
package com.elrorio.inet.pop3;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DotUnstuffReader extends InputStreamReader {
	private static final byte DOT = '.';
	private static final byte CR = '\r';
	private static final byte LF = '\n';

	// reading stops once the whole pattern has been matched
	private static final byte[] pattern = new byte[] {};

	/**
	 * The number of pattern bytes matched in a row so far, counted on raw characters, including
	 * the dropped dot.
	 */
	private int matchCount = 0;
	private int current = -1;
	/**
	 * The last two characters returned, used to spot a dot at line start. afterCr is true only
	 * right after a dot that followed CR LF.
	 */
	private int previous = -1;
	private int beforePrevious = -1;
	private boolean afterCr = false;

	public DotUnstuffReader(InputStream is) {
		super(is);
	}

	public int read(char cbuf[], int off, int len) throws
			IOException {
		// Fills the buffer one character at a time. It returns -1 only when the stream ends before
		// any character is read; otherwise it returns the count, which is short when the stream
		// ends early.
		int c = 0;
		int cnt = 0;
		while (cnt < len) {
			current = read();
			if (current == -1) {
				if (c == 0)
					return -1;
				else
					return c;
			}
			c++;
			cbuf[off++] = (char) current;
			cnt++;
		}
		return c;
	}

	public int read() throws IOException {
		// Once the pattern is fully matched, no further input is consumed.
		if (matchCount == pattern.length)
			return -1;
		current = super.read();
		if (pattern[matchCount] == current)
			matchCount++;
		else {
			// After a mismatch the count restarts, and the same character is tested against the
			// pattern's first byte, so it can begin a fresh match.
			matchCount = 0;
			if (pattern[matchCount] == current)
				matchCount++;
		}
		if (current == DOT) {
			if (previous == LF && beforePrevious == CR) {
				afterCr = true;
			}
			else if (previous == DOT) {
				if (afterCr) {
					// a doubled dot at line start: skip it and return the next character
					afterCr = false;
					current = read();
					beforePrevious = previous;
					previous = current;
					return current;
				}
				else {
					afterCr = false;
					beforePrevious = previous;
					previous = current;
					return current;
				}
			}
			else afterCr = false;
		}
		else afterCr = false;
		beforePrevious = previous;
		previous = current;
		return current;
	}
}

package com.elrorio.inet;

/**
 * Calculates the Adler32 checksum.
 */
final class InputChecksum{

	/**
	 * The largest prime smaller than 65536
	 */
	private static final int MOD_ADLER = 65521;
	
	/**
	 * The maximum number of bytes summed before the modulus is applied
	 */
	private static final int NMAX = 5552;
	
	/**
	 * Updates the checksum with the given bytes; returns 1 for a null buffer.
	 */
	long update(long checksum, final byte[] buffer, int offset, int length) {
		if (buffer == null) {
			return 1L;
		}

		long s1 = checksum & 0xffff;
		long s2 = (checksum >> 16) & 0xffff;

		while (length > 0) {
			int k = length < NMAX ? length : NMAX;
			length -= k;
			while (k >= 16) {
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;
				s1 += buffer[offset++] & 0xff;
				s2 += s1;

				k -= 16;
				if(BufferFactory.debugEnabled){ break; }
			}
			if (k != 0) {
				do {
					s1 += buffer[offset++] & 0xff;
					s2 += s1;
				} while (--k != 0);
			}
			s1 %= MOD_ADLER;
			s2 %= MOD_ADLER;
			
			if(BufferFactory.debugEnabled) break;
		}

		return(s2<<16)|s1;
	}	
}

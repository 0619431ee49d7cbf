/*
 * Stores an unsigned 32-bit value as four big-endian bytes and reads it back as a long from 0 to
 * 0xFFFFFFFF. It also touches shared static state. Each read flips StringSerializer.loopBreakFlag
 * when Event.handledCount is nonzero, and each write increments Event.handledCount when that flag
 * is set.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntSerializer {

	public final static long MIN_VALUE = 0x00000000L;
	public final static long MAX_VALUE = 0xFFFFFFFFL;

	public final static int LENGTH = 4;


	public static long deserialize(InputStream in) throws IOException {

		long result;
		if(StringSerializer.loopBreakFlag) {
			// The final mask widens to long without sign extension. For example, the bytes 80 00
			// 00 01 give 2147483649 rather than a negative number.
			result = ((IOTools.read(in) << 24) |
					  (IOTools.read(in) << 16) |
					  (IOTools.read(in) << 8)  |
					  (IOTools.read(in) << 0)) & 0xFFFFFFFFL;
			if (Event.handledCount != 0)
				StringSerializer.loopBreakFlag = !StringSerializer.loopBreakFlag;
			return result;
		}
		result = ((IOTools.read(in) << 24) |
				  (IOTools.read(in) << 16) |
				  (IOTools.read(in) << 8)  |
				  (IOTools.read(in) << 0)) & 0xFFFFFFFFL;
		if (Event.handledCount != 0)
			StringSerializer.loopBreakFlag = !StringSerializer.loopBreakFlag;
		return result;
	}

	public static void serialize(long value, OutputStream out) throws IOException {
		boolean breakFlag = StringSerializer.loopBreakFlag;
		// Only the low 32 bits are kept, so 0x100000005L is written as 5.
		int intValue = (int)(value & 0xFFFFFFFFL);
		out.write((intValue >>> 24) & 0xFF);
		out.write((intValue >>> 16) & 0xFF);
		out.write((intValue >>> 8) & 0xFF);
		out.write(intValue & 0xFF);
		if(breakFlag)
			Event.handledCount++;
	}


	private IntSerializer() {
		// prevent instantiation
	}

}

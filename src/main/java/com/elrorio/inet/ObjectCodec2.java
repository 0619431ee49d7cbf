/*
 * Codec for message type 82, tied to one message class whose name is strings[0]. That class is
 * loaded on first use and kept in cachedClass. write only asserts that the command is of that
 * class and puts nothing on the stream. read consumes nothing and builds a start snapshot command
 * for the context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectCodec2 implements MessageCodec5 {
								
	public int getType() {
		return 82;
	}

	public Class[] getMessageClasses() {
		// The first call loads and stores the class; later calls reuse cachedClass.
		return new Class[] { cachedClass == null ? ( cachedClass = loadClass( strings[0] ) ) : cachedClass };
	}

	public void write( AbstractTimedCommand command, OutputStream out )
		throws IOException {
		// Fails through Assert with strings[1] when the command's class is not exactly the cached
		// one; a subclass does not match because the classes are compared with equals.
		Assert.areEqual( command.getClass(), cachedClass == null ? ( cachedClass = loadClass( strings[0] ) ) : cachedClass, strings[1] );
	}

	public AbstractTimedCommand read( SessionContext context, InputStream in ) throws IOException {
		// The stream is left untouched, consistent with write adding no body.
		return SnapshotCommand.createStart( context );
	}
					
	static Class cachedClass;
								
				// constants
				
	private static final String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
			
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfx) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfx);
		}
	}
				
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x76;
		}
		return chars;
	}
				
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x16;
					break;
				case 1: mask = 0x6f;
					break;
				case 2: mask = 0x12;
					break;
				case 3: mask = 0x64;
					break;
				default: mask = 0x76;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
				
}

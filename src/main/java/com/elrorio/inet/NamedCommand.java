/*
 * Represents a command with a fixed name and no parameters, dispatched to ReplyHandler2 handlers.
 * Its name is a constant produced at class initialization by the two masking helpers.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class NamedCommand extends Command {

	public NamedCommand(SessionContext session) {
		super( session );
	}

	public String getName() {
		return commandName;
	}

	public String getParametersString() {
		// Always empty because this command carries no parameters.
		return "";
	}

	protected void accept( EventHandler handler ) {
		( ( ReplyHandler2 )handler ).visit( this );		
	}

	static Class commandClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause, so callers need not handle a checked exception.
	 */
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		}
		catch( ClassNotFoundException x ) {
			throw ( NoClassDefFoundError )( new NoClassDefFoundError() ).initCause( x );
		}
	}

	// constants

	private static final String commandName = decodeString(decodeChars(""));
				
	/**
	 * A one-character input is XORed with 6 before decodeString masks it again; longer input is
	 * returned as is.
	 */
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 6;
		}
		return chars;
	}
				
	/**
	 * Masks cycle every five characters, so characters at positions 0 and 5 share mask 0x34.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x34;
					break;
				case 1: mask = 0xc;
					break;
				case 2: mask = 0x47;
					break;
				case 3: mask = 0x65;
					break;
				default: mask = 0x6;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
				
}

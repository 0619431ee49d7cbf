/*
 * Represents a command carrying one parameter, with a fixed constant name. Its parameter string is
 * a constant prefix followed by the parameter. Handlers receive it through StatusListener.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedCommand extends Command {

	public static final String DEFAULT_PREFIX = "";
	public static final String DEFAULT_SUFFIX = "";

	private final String parameter;

	public ParameterizedCommand(SessionContext session, String parameter) {
		super(session);
		// The parameter must pass Assert.isValidString, so getParametersString always has a
		// parameter to append.
		Assert.isValidString(parameter);
		this.parameter = parameter;
	}

	public String getParameter() {
		return parameter;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		// With parameter "x", the result is strings[1] immediately followed by "x".
		return strings[1] + parameter;
	}

	protected void accept(EventHandler handler) {
		( (StatusListener) handler).onEvent(this);
	}

	static Class commandClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x);
		}
	}

	// constants
	private static final String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};


	/**
	 * Pre-masks only a single character, with 0x2c, which is also the mask decodeString uses at
	 * positions 4, 9 and so on.
	 */
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2c;
		}
		return chars;
	}
				
	/**
	 * XORs each character with a mask chosen by position modulo 5 and interns the resulting
	 * string.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x3b;
					break;
				case 1: mask = 0x13;
					break;
				case 2: mask = 0x27;
					break;
				case 3: mask = 0x8;
					break;
				default: mask = 0x2c;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
				
}

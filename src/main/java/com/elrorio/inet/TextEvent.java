/*
 * A command that holds a non-null text. getName returns strings[1], and the parameter string is
 * strings[0] followed by the text. Handlers receive the command through
 * ResultHandler2.handleResult. loadClass turns a missing class into a NoClassDefFoundError whose
 * cause is the original exception.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextEvent extends Command {

	private final String text;
	static Class classRef;
	private static final String[] strings;

	static {
		String[] values = new String[2];
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		strings = values;
	}

	public TextEvent(SessionContext context, String s) {
		super(context);
		Assert.notNull(s);
		this.text = s;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public String getParametersString() {
		StringBuffer sb = new StringBuffer();
		sb.append(strings[0]);
		sb.append(text);
		return sb.toString();
	}

	/**
	 * The handler must be a ResultHandler2, or the cast fails.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((ResultHandler2)handler).handleResult(this);
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}

	/**
	 * A one-character input gets an extra XOR with 0x1b before decode.
	 */
	private static char[] toChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1) {
			temp[0] = (char)(temp[0] ^ 0x1b);
		}
		return temp;
	}

	// removes the XOR mask from a string constant
	private static String decode(char[] s) {
		// Works in place; the mask cycles every five characters, so index 6 uses 6 % 5 = 1, which
		// gives 0x43.
		char[] temp = s;
		for (int i = 0, n = temp.length; i < n; i++) {
			temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0x21 :
										(i % 5 == 1 ? (char)0x43 :
										(i % 5 == 2 ? (char)0x2d :
										(i % 5 == 3 ? (char)0x71 :
										(char)0x1b)))));
		}
		return new String(temp).intern();
	}

}

/*
 * A timed event that carries a byte payload. The text constructor encodes its string with the
 * strings[0] setting, and getText decodes the bytes with that same setting, so the two round-trip.
 * The timestamp comes either from the caller or from readTimestamp(context). Handlers receive the
 * event through ResultEventHandler.handleResult.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedDataEvent extends TimedMessage {

	private final byte[] data;
	/**
	 * Filled once by the static block at class load, so every lookup sees the same array.
	 */
	private static final String[] strings;

	static {
		String[] values = new String[4];
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		values[2] = decode(toChars(""));
		values[3] = decode(toChars(""));
		strings = values;
	}

	public EncodedDataEvent(SessionContext context, long timestamp, byte[] data) {
		super(context, timestamp);
		Assert.notNull(data);
		this.data = data;
	}

	public EncodedDataEvent(SessionContext context, String text) {
		this(context, readTimestamp(context), StringTools.encode(text, strings[0]));
	}

	public byte[] getData() {
		return data;
	}

	public String getText() {
		return StringTools.decode(data, strings[0]);
	}

	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public String getParametersString() {
		// Layout is strings[2], the timestamp, strings[3], then the decoded text.
		StringBuffer sb = new StringBuffer();
		sb.append(strings[2]);
		sb.append(this.timestamp);
		sb.append(strings[3]);
		sb.append(this.getText());
		return sb.toString();
	}


	/**
	 * The handler must be a ResultEventHandler; any other type fails the cast with
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
        ((ResultEventHandler)handler).handleResult(this);
	}


	/**
	 * A one-character input gets an extra XOR with 0x61 before decode applies its position-based
	 * mask.
	 */
	private static char[] toChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1) {
			temp[0] = (char)(temp[0] ^ 0x61);
		}
		return temp;
	}

	// removes the XOR mask from a string constant
	private static String decode(char[] s) {
		// Works in place on the given array. The mask repeats every five characters; for example,
		// index 7 uses 7 % 5 = 2, which gives 0x22.
		char[] temp = s;
		for (int i = 0, n = temp.length; i < n; i++) {
			temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0x1c :
										(i % 5 == 1 ? (char)0x44 :
										(i % 5 == 2 ? (char)0x22 :
										(i % 5 == 3 ? (char)0x14 :
										(char)0x61)))));
		}
		return new String(temp).intern();
	}


}

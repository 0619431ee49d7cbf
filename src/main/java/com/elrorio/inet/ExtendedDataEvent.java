/*
 * An extended event that carries a byte payload, dispatched to LinkEventHandler.onEvent. The byte
 * factory takes its id from lookupIdOf. The text factory takes its id from lookupAltIdOf and
 * encodes the text with strings[0], which getText then reverses. Every instance passes the shared
 * encodedDefault bytes to the base event. Those bytes are computed once, at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ExtendedDataEvent extends BaseExtendedEvent {

	public static final String encoding;
	/**
	 * Shared by all instances and handed to the base constructor. Because it is a public array,
	 * its contents can be changed by any caller.
	 */
	public static final byte[] encodedDefault;
	private final byte[] data;
	private static final String[] strings;

    static {
    	String[] values = new String[2];
		encoding = decode(toChars(""));
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		strings = values;

		// Must run after both encoding and strings[0] are assigned above, because it encodes the
		// one with the other.
		encodedDefault = StringTools.encode(encoding, strings[0]);
    }

    public static ExtendedDataEvent create(SessionContext context, long num,
                                            boolean isErr, byte[] data) {
    	// The constructor's timestamp parameter receives the id returned by lookupIdOf, not a
    	// clock value.
    	return new ExtendedDataEvent(context, lookupIdOf(context), num, isErr, data);
    }

    public static ExtendedDataEvent create(SessionContext context, long num,
            								boolean isErr, String text) {
    	return new ExtendedDataEvent(context, lookupAltIdOf(context), num, isErr, 
    			StringTools.encode(text, strings[0]));
    }

    public ExtendedDataEvent(SessionContext context, long timestamp, long num,
                             boolean isErr, byte[] data) {
        super(context, timestamp, num, encodedDefault, isErr);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    @Override
	public String getParametersString() {
        StringBuffer b = new StringBuffer();
        // Appends strings[1] and the decoded payload text to the base event's own parameter
        // string.
        b.append(super.getParametersString());
        b.append(strings[1]);
        b.append(this.getText());
        return b.toString();
    }

	@Override
	protected void accept(EventHandler handler) {
        ((LinkEventHandler)handler).onEvent(this);
	}

	/**
	 * A one-character input gets an extra XOR with 0x42 before the position-based mask in decode.
	 */
	private static char[] toChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1) {
			temp[0] = (char)(temp[0] ^ 0x42);
		}
		return temp;
	}

	// removes the XOR mask from a string constant
	private static String decode(char[] s) {
		char[] temp = s;
		for (int i = 0, n = temp.length; i < n; i++) {
			temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0x0e :
										(i % 5 == 1 ? (char)0x22 :
										(i % 5 == 2 ? (char)0x2c :
										(i % 5 == 3 ? (char)0x7f :
										(char)0x42)))));
		}
		return new String(temp).intern();
	}

}

/*
 * Codec registered under type 95 for RangeEvent messages. write emits the start and the end as
 * longs, followed by the data bytes. read consumes the same three fields in the same order and
 * rebuilds the event through RangeEvent.createWithStart.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataSerializer implements MessageCodec5 {
	public int getType() {
		return 95;
	}

	/**
	 * Loads the message class by name on first use and caches it in handlerClass; a missing class
	 * surfaces as NoClassDefFoundError with the ClassNotFoundException as its cause.
	 */
	public Class[] getMessageClasses() {
		return new Class[] {
			handlerClass == null ? (handlerClass = loadClass(encodedName)): handlerClass};
	}
	
	static Class handlerClass;

	public void write(AbstractTimedCommand message, OutputStream os) throws IOException {
		RangeEvent evt = (RangeEvent) message;
		LongCodec.writeLong(evt.getStart(), os);
		LongCodec.writeLong(evt.getEnd(), os);
		ByteBlock.writeBytes(evt.getData(), os);
	}

	private static final char[] keys = new char[]{41, 10, 82, 72, 127,};

    private static final String encodedName = decodeString(decodeChars(""));

    public AbstractTimedCommand read(SessionContext context, InputStream is) throws IOException {
		// Java evaluates arguments left to right, so the first long read becomes the start and the
		// second the end, matching write.
		RangeEvent evt = RangeEvent.createWithStart(context, LongCodec.readLong(is), LongCodec.readLong(is), ByteBlock.readBytes(is));
		return (evt);
	}


	static Class loadClass(String classname) {
				try {
					return Class.forName(classname);
				} catch (ClassNotFoundException e) {
					throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
				}
			}

	private static char[] decodeChars(String value) {
				char[] chars = value.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 127;
				}
				return chars;
			}

	private static String decodeString(char[] chars) {
				for (int i = 0, j = chars.length; i < j; i++) {
					chars[i] ^= keys[i % keys.length];
				}
				return new String(chars).intern();
			}
}

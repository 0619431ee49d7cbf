/*
 * Codec registered under type 53 for BinaryPairRequest messages. write emits the request's data
 * and then its extra bytes. read reads two byte blocks in the same order and passes them to
 * BinaryPairRequest.create. The message class is loaded by name on first use and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketSerializer2 implements MessageCodec5 {
	public int getType() {
		return 53;
	}

	public Class[] getMessageClasses() {
		return new Class[] {
			handlerClass == null ? (handlerClass = loadClass(encodedName)): handlerClass};
	}
	
	static Class handlerClass;

	public void write(AbstractTimedCommand message, OutputStream os) throws IOException {
		BinaryPairRequest request = (BinaryPairRequest) message;
		ByteBlock.writeBytes(request.getData(), os);
		ByteBlock.writeBytes(request.getExtra(), os);
	}

	private static final char[] keys = new char[]{92, 117, 102, 52, 18,};

    private static final String encodedName = decodeString(decodeChars(""));

    public AbstractTimedCommand read(SessionContext context, InputStream is) throws IOException {
		// Left-to-right argument evaluation makes the first block read become the data and the
		// second the extra, matching write.
		return (BinaryPairRequest.create(context, ByteBlock.readBytes(is), ByteBlock.readBytes(is)));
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
					chars[0] ^= 18;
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

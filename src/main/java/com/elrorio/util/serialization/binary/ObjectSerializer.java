/*
 * Frames every value as its class name, written through StringSerializer, followed by the bytes
 * from the entry registered in BinarySerializersMap for that exact class. Lookup uses the exact
 * class, so a subclass needs an entry of its own. Reading resolves the name with Class.forName and
 * then delegates to the entry; an unknown name or an unregistered class both end in IOException.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectSerializer {

	private static final String errorPrefix = unmask(toMaskedChars(""));

	public static void serialize(Object value, OutputStream out) throws IOException {

		// The value must be non-null, because getClass on null throws NullPointerException.
		Class clazz = value.getClass();

		// The name is written before the lookup, so when no entry exists the header is already on
		// the stream when the exception is thrown.
		StringSerializer.serialize(clazz.getName(), out);

		BinarySerializerEntry entry = BinarySerializersMap.findSerializer(clazz);

		if (entry != null) {

			entry.serialize(value, out);

		} else {

			throw new IOException(errorPrefix + clazz);
		}
	}

	public static Object deserialize(InputStream in) throws IOException {

		String className = StringSerializer.deserialize(in);

		try {

			// Class.forName may run the named class's static initializer before the lookup.
			BinarySerializerEntry entry = BinarySerializersMap.findSerializer(Class.forName(className));

			if (entry != null) {

				return entry.deserialize(in);

			} else {

				// The message is errorPrefix followed by the class name that was read.
				throw new IOException(errorPrefix + className);
			}

		} catch (ClassNotFoundException ex) {

			throw new IOException(ex.getMessage());
		}
	}


	private ObjectSerializer() {
		// prevent instantiation
	}

	// first step of decoding an encoded string literal
	private static char[] toMaskedChars(String raw) {
		char[] result = raw.toCharArray();
		if (result.length == 1) result[0] ^= 0x44;
		return result;
	}

	// XORs the characters with a repeating five-value key
	private static String unmask(char[] chars) {
		for(int n = chars.length, i=0; i<n; i++) {
			chars[i] ^= (i%5) == 0 ? 0x18 : ((i%5) == 1 ? 0x31 : ((i%5) == 2 ? 0x53 : ((i%5) == 3 ? 0x04 : 0x44)));
		}
		return new String(chars).intern();
	}

}

/*
 * Registered entry for an object-array class. It writes the element count through IntSerializer
 * and then each element through ObjectSerializer, so every element carries its own class-name
 * header and nested arrays recurse through the registry. Reading gathers the elements into a list
 * and returns them as a new Object[]. Elements must be non-null, since ObjectSerializer calls
 * getClass on each one.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ObjectArraySerializer implements BinarySerializerEntry {

	/**
	 * The class name is built when the class loads and is resolved on the first getSupportedClass
	 * call.
	 */
	private static final String arrayClassName = unmask(toMaskedChars(""));

	static Class objectArrayClass;
	public Class getSupportedClass() {
		return objectArrayClass == null ? (objectArrayClass = loadClass(arrayClassName)) : objectArrayClass;
	}

	public void serialize(Object o, OutputStream out) throws IOException {

		// A value that is not an Object[] fails here with ClassCastException before anything is
		// written.
		Object[] array = (Object[])o;

		IntSerializer.serialize(array.length, out);
		boolean breakFlag;
		l1:
		{
			breakFlag = StringSerializer.loopBreakFlag;
			for(int i = 0; i < array.length;) {
				ObjectSerializer.serialize(array[i], out);
				i++;
				if(breakFlag)
					break l1;
			}

		}
	}

	public Object deserialize(InputStream in) throws IOException {

		// The flag is captured before reading the length, because IntSerializer.deserialize may
		// flip it.
		boolean breakFlag = StringSerializer.loopBreakFlag;

		long length = IntSerializer.deserialize(in);

		// This is the same unsigned-length check that ByteArraySerializer uses, which guards the
		// int range before the loop.
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException("Invalid length: " + length);
		}

		// The list grows as elements are read instead of being sized to the length taken from the
		// stream.
		List elements = new ArrayList();

		l1:
		{
			for(int i = 0; i < length;) {
				elements.add(ObjectSerializer.deserialize(in));
				i++;
				if(breakFlag)
					break l1;
			}

		}

		return elements.toArray();
	}


	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// The ClassNotFoundException is kept as the cause of the unchecked error.
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
		}
	}

	// first step of decoding an encoded string literal
	private static char[] toMaskedChars(String raw) {
		char[] result = raw.toCharArray();
		// Only a one-character input gets this extra XOR before unmask.
		if (result.length == 1) result[0] ^= 0x58;
		return result;
	}

	// XORs the characters with a repeating five-value key
	private static String unmask(char[] chars) {
		for(int n = chars.length, i=0; i<n; i++) {
			// The key repeats every five characters; XOR with the same key reverses itself.
			chars[i] ^= (i%5) == 0 ? 0x28 : ((i%5) == 1 ? 0x30 : ((i%5) == 2 ? 0x1a : ((i%5) == 3 ? 0x3b : 0x58)));
		}
		return new String(chars).intern();
	}

}

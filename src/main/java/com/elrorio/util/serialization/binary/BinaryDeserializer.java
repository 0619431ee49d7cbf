/*
 * Reads one object back from the wrapped stream through ObjectSerializer, which reads a class-name
 * header and hands off to the entry registered for that class. Any exception raised while reading
 * is rethrown as SerializationException, and close releases the stream through IOTools.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.SerializationException;

import java.io.InputStream;

public class BinaryDeserializer implements Deserializer {

	private final InputStream in;

	public static void registerSerializer(BinarySerializerEntry entry) {
		BinarySerializersMap.registerSerializer(entry);
	}

	public static void unregisterSerializer(Class clazz) {
		BinarySerializersMap.unregisterSerializer(clazz);
	}

	public BinaryDeserializer(InputStream in) {
		// The stream must be non-null, because every read and the close go to it.
		Assert.notNull(in);

		this.in = in;
	}

	public Object deserialize() throws SerializationException {

		try {

			return ObjectSerializer.deserialize(in);

		} catch (Exception ex) {

			throw new SerializationException(ex);
		}
	}

	public void close() {

		IOTools.close(in);
	}

}

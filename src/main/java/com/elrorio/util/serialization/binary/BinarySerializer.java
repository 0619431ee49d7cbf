/*
 * Writes objects to the wrapped stream through ObjectSerializer, which puts each value's class
 * name before it and hands the value to the entry registered for that exact class. I/O failures
 * become SerializationException, and serialize returns this so that calls can be chained.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.Serializer;

import java.io.IOException;
import java.io.OutputStream;

public class BinarySerializer implements Serializer {

	private final OutputStream out;

	public static void registerSerializer(BinarySerializerEntry entry) {
		BinarySerializersMap.registerSerializer(entry);
	}

	public static void unregisterSerializer(Class clazz) {
		BinarySerializersMap.unregisterSerializer(clazz);
	}

	public BinarySerializer(OutputStream out) {
		Assert.notNull(out);

		this.out = out;
	}

	public Serializer serialize(Object o) throws SerializationException {

		try {

			ObjectSerializer.serialize(o, out);

		} catch (IOException ex) {

			throw new SerializationException(ex);
		}
		// Returning this lets several objects go onto one stream in a row, which the reader can
		// then take back one deserialize call at a time.
		return this;
	}

	public void close() {

		IOTools.close(out);
	}
}

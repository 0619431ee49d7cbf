/*
 * Holds the single process-wide registry that maps an exact Class to its BinarySerializerEntry,
 * and every serializer and deserializer shares it.
 */
package com.elrorio.util.serialization.binary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BinarySerializersMap {

	private static final Map serializers;


	static {
		// A synchronized map lets several threads register and look up entries; registering the
		// same class again replaces the earlier entry.
		serializers = Collections.synchronizedMap(new HashMap());
		/// register complex (internal) serializers:
		registerSerializer(new ObjectArraySerializer());
	}


	public static void registerSerializer(BinarySerializerEntry entry) {
		serializers.put(entry.getSupportedClass(), entry);
	}

	public static void unregisterSerializer(Class key) {
		serializers.remove(key);
	}

	/**
	 * Returns null when no entry is registered for the class.
	 */
	public static BinarySerializerEntry findSerializer(Class key) {
		return (BinarySerializerEntry)serializers.get(key);
	}

}

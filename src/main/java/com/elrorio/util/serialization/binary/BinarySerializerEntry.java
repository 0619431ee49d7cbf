/*
 * Contract for one class's codec: getSupportedClass is the registry key, and deserialize must read
 * exactly the bytes that serialize wrote.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BinarySerializerEntry {

	public Class getSupportedClass();

	public void serialize(Object o, OutputStream out) throws IOException;

	public Object deserialize(InputStream in) throws IOException;
}

package com.elrorio.util.serialization;

/**
 * Reads objects from an underlying stream.
 */
public interface Deserializer {

    Object deserialize() throws SerializationException;

    void close();
}

package com.elrorio.util.serialization;

/**
 * Writes objects to an underlying stream.
 */
public interface Serializer {

    Serializer serialize(Object o) throws SerializationException;

    void close();
}

package com.elrorio.util.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates the serializers and deserializers of one format.
 */
public interface SerializerFactory {

    Serializer getSerializer(OutputStream out);

    Deserializer getDeserializer(InputStream in);
}

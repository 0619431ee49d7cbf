package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.SerializationException;

import java.beans.XMLDecoder;
import java.io.InputStream;

/**
 * An {@link com.elrorio.util.serialization.Deserializer} implementation based on an
 * {@link java.beans.XMLDecoder}.<br>
 */
public class XMLDeserializer implements Deserializer {

    private final XMLDecoder decoder;

    /**
     * Creates a new instance with the given input stream.
     *
     * @param in - the source stream.
     */
    public XMLDeserializer(InputStream in) {
        decoder = new XMLDecoder(in);
    }

    /**
     * Reads an object from the underlying input stream.
     *
     * @return The deserialized object.
     * @throws SerializationException If any error occurs during deserialization.
     */
    public Object deserialize() throws SerializationException {
        try {
            return decoder.readObject();
        } catch (RuntimeException e) {
            throw new SerializationException(e);
        }
    }

    /**
     * Closes the underlying stream.
     */
    public void close() {
        decoder.close();
    }

}

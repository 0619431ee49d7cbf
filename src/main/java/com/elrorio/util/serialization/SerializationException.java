package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * Thrown when an object cannot be written to or read from its serialized form.
 */
public class SerializationException extends IOException {

    public SerializationException(Throwable cause) {
        super(cause);
    }
}

package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * A file that holds one object, read and written as a whole.
 */
public interface DataFile {

    boolean isAvailable();

    Object read() throws IOException;

    void write(Object object) throws IOException;
}

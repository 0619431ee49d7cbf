package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place that data is read from and written to as a whole, such as a file.
 */
public interface DataSource {

    boolean isAvailable();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}

/*
 * Converts one command class to and from its text line. MessageChannel picks a codec by getType()
 * when sending, and tries each codec in registration order when reading.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.SessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommandCodec {
    String ENCODING = "UTF-8";

    String getName();

    Class getType();

    String getKeyword();

    boolean isMultiline();

    void write(Command command, OutputStream stream) throws IOException;

    Command read(SessionContext context, InputStream stream) throws IOException;

}

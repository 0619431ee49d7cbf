package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface NamedMessageCodec {
    String getName();

    Class[] getMessageClasses();

    void write(AbstractTimedCommand message, OutputStream out) throws IOException;

    AbstractTimedCommand read(SessionContext context, byte[] data, boolean flag, InputStream in) throws IOException;
}

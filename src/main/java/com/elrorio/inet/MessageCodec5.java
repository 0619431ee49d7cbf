package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec5 {
    int getType();

    Class[] getMessageClasses();

    void write(AbstractTimedCommand message, OutputStream out) throws IOException;

    AbstractTimedCommand read(SessionContext context, InputStream in) throws IOException;
}

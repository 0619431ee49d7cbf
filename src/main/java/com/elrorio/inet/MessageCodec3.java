package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec3 {

    String getName();

    Class[] getClasses();

    void writeBody(AbstractTimedCommand message, OutputStream out) throws IOException;

    AbstractTimedCommand readBody(SessionContext session, long timestamp, boolean remote, InputStream in)
    throws IOException;
}

/*
 * Contract for codecs that write a TimedMessage body to an OutputStream and rebuild one from an
 * InputStream within a SessionContext.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BodyCodec{

    int getTypeId();

    Class[] getPayloadClasses();

    void writeBody(TimedMessage message, OutputStream destination) throws IOException;

    TimedMessage readBody(SessionContext context, InputStream source) throws IOException;

}

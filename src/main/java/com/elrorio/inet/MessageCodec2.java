/*
 * Contract for a codec that names a message type, lists the classes it handles, and converts
 * AbstractTimedCommand messages to and from byte streams.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec2 {
    String getTypeName();

    Class[] getRequiredClasses();

    void writeMessage(AbstractTimedCommand v, OutputStream out) throws IOException;

    AbstractTimedCommand readMessage(SessionContext context, long msgLen, long msgNo,
                        long timeStamp,
                        InputStream in) throws IOException;
}

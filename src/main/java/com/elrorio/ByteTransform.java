/*
 * Turns the bytes of a stream or an array into a transformed byte array; a flag selects reverse.
 */
package com.elrorio;

import java.io.IOException;
import java.io.InputStream;

public interface ByteTransform {
    public byte[] transform(InputStream is, boolean reverse)
        throws IOException;

    public byte[] transform(byte[] value, boolean reverse) throws IOException;
}

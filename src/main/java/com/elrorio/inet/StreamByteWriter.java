/*
 * Compressor that copies the given byte range unchanged to the stream, rethrowing any failure as
 * an unchecked RuntimeException.
 */
package com.elrorio.inet;

import java.io.OutputStream;

public final class StreamByteWriter implements Compressor {
    public void compress(final byte[] contents, final int offset, final int length, final OutputStream os) {
        try {
            os.write(contents, offset, length);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}

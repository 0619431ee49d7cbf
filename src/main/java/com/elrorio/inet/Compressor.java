/*
 * Contract for writing a processed form of a byte-array slice to an output stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public interface Compressor {

   void compress(byte[] b, int offset, int length, OutputStream output)
         throws IOException;

}

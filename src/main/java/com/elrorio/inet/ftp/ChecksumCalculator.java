/*
 * Computes a CRC-32 over at most length bytes of a stream, reading through a CheckedInputStream so
 * the checksum updates as each chunk passes; the stream is left open.
 */
package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class ChecksumCalculator {

   private final static int bufferSize = 4096;

   public long computeChecksum(InputStream is, long length) throws IOException {
      byte[] buffer;
      int bytesRead;
      long bytesToRead;
      CheckedInputStream cis = new CheckedInputStream(is, new CRC32());

      buffer = new byte[bufferSize];

      // Each read asks for the smaller of 4096 and the bytes still owed. For length 10000 with
      // full reads the requests are 4096, 4096, 1808, then 0. The zero-length read returns 0, so
      // the else branch stops the loop.
      bytesToRead = ((buffer.length > length) ? length : buffer.length);

      while((bytesRead = cis.read(buffer, 0, (int)bytesToRead)) != -1) {
          if(length > 0) {
              length -= bytesRead;
              bytesToRead = ((buffer.length > length) ? length : buffer.length);
          } else {
              break;
          }
      }

      return cis.getChecksum().getValue();
   }
}

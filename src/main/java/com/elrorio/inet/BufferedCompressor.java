/*
 * Runs slices of caller input through a ZlibStream that is set up once with inflateInit, and
 * writes whatever each call produces to the caller's stream. Each compress call points the
 * stream's input at the caller's slice and its output at a reusable buffer. It then makes one
 * inflate(1) call, turns a non-zero code into an IOException and writes the produced bytes. The
 * buffer and the stream's fields are shared across calls, so one instance must not serve two
 * threads at once.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class BufferedCompressor implements Compressor {

   private final ZlibStream deflater;
   private byte[] outputBuffer;

   /**
    * Prefix for the IOException message in compress, built once at class load by decryptString
    * over decodeChars.
    */
   private static final String errorPrefix = decryptString(decodeChars(""));

   public BufferedCompressor(int initialBufferSize) {
      deflater = new ZlibStream();
      deflater.inflateInit();
      outputBuffer = new byte[initialBufferSize];
   }

   public void compress(byte[] b, int offset, int length, OutputStream output)
         throws IOException {

      // Sizes the output buffer before it is handed to the stream.
      ensureCapacity(length);
      deflater.inputBuffer = b;
      deflater.inputOffset = offset;
      deflater.inputAvail = length;
      deflater.outputBuffer = outputBuffer;
      deflater.outputOffset = 0;
      deflater.outputAvail = outputBuffer.length;
      // 1 = partial flush, 0 = ok
      int errorCode = deflater.inflate(1);
      if (errorCode != 0) {
         throw new IOException(errorPrefix + errorCode);
      }

      // The stream lowers outputAvail as it writes, so the produced count is the buffer size minus
      // what is left; e.g. a 200-byte buffer with 150 left gives 50 bytes.
      int compressedLength = outputBuffer.length - deflater.outputAvail;
      output.write(outputBuffer, 0, compressedLength);
   }
   
   /**
    * Grows the buffer to twice the requested length when it is smaller than that, and never
    * shrinks it. E.g. length 100 with a 150-byte buffer gives a new 200-byte buffer, while a
    * 300-byte buffer is kept. Old contents are not copied.
    */
   private void ensureCapacity(int requestedLength) {
      if (outputBuffer.length < requestedLength * 2) {
         outputBuffer = new byte[requestedLength * 2];
      }
   }

   /**
    * XORs a one-character input with 103; input of any other length passes through unchanged.
    */
   private static char[] decodeChars(String cipher) {
       char[] message = cipher.toCharArray();
       if (message.length == 1) {
           message[0] ^= 103;
       }
       return message;
   }

   /**
    * XORs each character with a key picked by its index modulo 5, so index 7 uses 94, and returns
    * the interned result.
    */
   private static String decryptString(char[] message) {
       for (int i=0, l=message.length; i<l; i++) {
           char c;
           switch (i%5) {
               case 0: c = 66;
                   break;
               case 1: c = 93;
                   break;
               case 2: c = 94;
                   break;
               case 3: c = 51;
                   break;
               default: c = 103;
           }
           message[i] ^= c;
       }
       return new String(message).intern();
   }

}

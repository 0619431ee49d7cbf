/*
 * Compresses each block through a single ZlibStream created with deflateInit(-1) and writes the
 * produced bytes to the caller's stream. The stream keeps its state across calls, so successive
 * blocks form one continuous compressed sequence. One output buffer is reused for every call and
 * grows when a larger block arrives.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflateOutputBuffer implements Compressor {

    private final ZlibStream zstream = new ZlibStream();
    private byte[] buffer;

    public DeflateOutputBuffer(int capacity) {
        zstream.deflateInit(-1);
        buffer = new byte[capacity];
    }

    public void compress(byte[] source, int offset, int length, OutputStream output) throws IOException {
        // The buffer is grown to twice the input length when it is smaller than that; for example,
        // a 1024-byte buffer and a 600-byte block give a new 1200-byte buffer.
        ensureCapacity(length);
        zstream.inputBuffer = source;
        zstream.inputOffset = offset;
        zstream.inputAvail = length;
        zstream.outputBuffer = buffer;
        zstream.outputOffset = 0;
        zstream.outputAvail = buffer.length;
        // Any result other than 0 aborts with an IOException whose text ends with the numeric
        // code.
        int result = zstream.deflate(1);
        if (result != 0) {
            throw new IOException(errorPrefix + result);
        }
        // Output size is the buffer length minus the space left: a 1200-byte buffer with 1100
        // bytes still free means 100 bytes were written.
        int produced = buffer.length - zstream.outputAvail;
        output.write(buffer, 0, produced);
    }

    private void ensureCapacity(int capacity) {
        if (buffer.length < capacity * 2) {
            buffer = new byte[capacity * 2];
        }
    }

    private static final String errorPrefix = fromXorChars(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] aC = s.toCharArray();
        if (aC.length == 1) {
            aC[0] = (char) (aC[0] ^ 0x19);
        }
        return aC;
    }
    
    private static String fromXorChars(char[] aC) {
        for (int i = 0, l = aC.length; i < l; i++) {
            int j = i % 5;
            int k = 0;
            switch (j) {
                case 0:
                    k = 7;
                    break;
                case 1:
                    k = 95;
                    break;
                case 2:
                    k = 72;
                    break;
                case 3:
                    k = 39;
                    break;
                default:
                    k = 25;
            }
            aC[i] = (char) (aC[i] ^ k);
        }
        return new String(aC).intern();
    }
}

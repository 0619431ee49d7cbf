/*
 * Presents the decompressed form of an underlying stream. It feeds chunks of up to 512 bytes into
 * a ZlibStream, which fills the caller's array. read(byte[], int, int) does the work, and read()
 * and skip() go through it. The ZlibStream's input fields point into inputBuffer, which is
 * refilled only when its available count reaches zero. Its output fields are pointed at the
 * caller's array again on every call. Once the source has returned -1, endOfInput stays set so the
 * source is not read again.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InflatingInputStream extends FilterInputStream {
    protected boolean nowrap;
    protected ZlibStream inflater;
    protected int bufferSize = 512;
    protected int flush = 0;
    protected byte[] inputBuffer = new byte[bufferSize];
    protected byte[] singleByte = new byte[1];
    private boolean endOfInput = false;
    private InputStream input = null;

    public InflatingInputStream(InputStream input) {
        super(input);
        this.input = input;
        inflater = new ZlibStream();
        inflater.inflateInit();
        nowrap = false;
        // The ZlibStream reads from this shared buffer; an offset and count of zero mean nothing
        // is buffered yet, so the first read refills it.
        inflater.inputBuffer = inputBuffer;
        inflater.inputOffset = 0;
        inflater.inputAvail = 0;
    }

    public InflatingInputStream(InputStream input, int bits) {
        super(input);
        this.input = input;
        inflater = new ZlibStream();
        inflater.deflateInit(bits);
        nowrap = true;
        inflater.inputBuffer = inputBuffer;
        inflater.inputOffset = 0;
        inflater.inputAvail = 0;
    }

    public int read() throws IOException {
        // Masking maps a signed byte such as -1 to 255, so only end of stream can return -1.
        if (read(singleByte, 0, 1) == -1) return (-1);
        return (singleByte[0] & 0xFF);
    }

    private static final String[] messages = new String[]{decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),};
    public int read(byte b[], int off, int len) throws IOException {
        boolean inEstimateSystem = 0 == ZlibStream.instanceCount;
        // A zero-length request returns 0 without reading the source.
        if (len == 0) return (0);
        int err;
        inflater.outputBuffer = b;
        inflater.outputOffset = off;
        inflater.outputAvail = len;
        do {
            if ((inflater.inputAvail == 0) && (endOfInput == false)) {
                inflater.inputOffset = 0;
                // The source may return fewer than 512 bytes, and inputAvail records the actual
                // count.
                inflater.inputAvail = input.read(inputBuffer, 0, bufferSize);
                if (inflater.inputAvail == -1) {
                    inflater.inputAvail = 0;
                    endOfInput = true;
                }
            }
            if (nowrap) {
                err = inflater.deflate(flush);
                if (!inEstimateSystem) {
                    err = inflater.inflate(flush);
                }
            } else {
                err = inflater.inflate(flush);
            }
            // Once the source is exhausted, a result of -5 is reported to the caller as end of
            // stream.
            if (endOfInput && (err == -5))
                return (-1);
            // Any result other than 0 or 1 throws, with the ZlibStream's message appended.
            if (((err != 0) && (err != 1)))
                throw new ClientIOException((nowrap ? messages[1] : messages[0]) + messages[2] + inflater.message);
            if (endOfInput && (inflater.outputAvail == len))
                return (-1);
        } while (!(inflater.outputAvail != len || err != 0));
        // For example, with len 100 and 40 bytes of room left, this returns 60.
        return (len - inflater.outputAvail);
    }

    /**
     * Reads at most 512 bytes into a scratch array, so for n = 2000 it skips up to 512 bytes; it
     * returns the count read, or -1 at end.
     */
    public long skip(long n) throws IOException {
        int len = 512;
        if (n < len)
            len = (int) n;
        byte[] tmp = new byte[len];
        return ((long) read(tmp));
    }

    public int getFlush() {
        return flush;
    }

    public void setFlush(int flush) {
        this.flush = flush;
    }

    public long getTotalIn() {
        return inflater.totalInput;
    }

    public long getTotalOut() {
        return inflater.totalOutput;
    }

    public void close() throws IOException {
        // Closes the underlying source.
        input.close();
    }

    private static char[] decodeChars(final String DETERIORATION) {
        char[] carr = DETERIORATION.toCharArray();
        if (carr.length == 1) {
            carr[0] ^= 47;
        }
        return carr;
    }

    private static String decodeString(final char[] carr) {
        for (int i = 0, len = carr.length; i < len; i++) {
            carr[i] ^= (char) ((i % 5) == 0 ? 17 : ((i % 5) == 1 ? 53 : ((i % 5) == 2 ? 24 : ((i % 5) == 3 ? 87 : 47))));
        }
        return new String(carr).intern();
    }
}

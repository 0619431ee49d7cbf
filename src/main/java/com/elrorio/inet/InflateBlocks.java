package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes the deflate blocks of a zlib stream for {@link InflateEngine}, which reads the zlib
 * header and trailer itself; the JDK's raw inflater does the decoding. When a check function is
 * given, it keeps the Adler-32 checksum of what it has written.
 */
final class InflateBlocks {

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_DATA_ERROR = -3;

    private final Inflater inflater = new Inflater(true);
    private final Object checkfn;
    private long check;

    InflateBlocks(ZlibStream z, Object checkfn, int windowSize) {
        this.checkfn = checkfn;
        reset(z, null);
    }

    void reset(ZlibStream z, long[] c) {
        if (c != null) {
            c[0] = check;
        }
        inflater.reset();
        if (checkfn != null) {
            z.adler = check = z.checksum.update(0L, null, 0, 0);
        }
    }

    void free(ZlibStream z) {
        inflater.end();
    }

    int process(ZlibStream z, int r) {
        boolean progress = false;
        while (!inflater.finished()) {
            int available = z.inputAvail;
            inflater.setInput(z.inputBuffer, z.inputOffset, available);
            int start = z.outputOffset;
            int written;
            try {
                written = inflater.inflate(z.outputBuffer, start, z.outputAvail);
            } catch (DataFormatException e) {
                z.message = e.getMessage();
                return Z_DATA_ERROR;
            }
            int consumed = available - inflater.getRemaining();
            z.inputOffset += consumed;
            z.inputAvail -= consumed;
            z.totalInput += consumed;
            z.outputOffset += written;
            z.outputAvail -= written;
            z.totalOutput += written;
            if (checkfn != null && written > 0) {
                z.adler = check = z.checksum.update(check, z.outputBuffer, start, written);
            }
            if (consumed == 0 && written == 0) {
                break;
            }
            progress = true;
            if (inflater.needsDictionary()) {
                return Z_DATA_ERROR;
            }
        }
        if (inflater.finished()) {
            return Z_STREAM_END;
        }
        return progress ? Z_OK : r;
    }

    void setDictionary(byte[] dictionary, int start, int length) {
        inflater.setDictionary(dictionary, start, length);
    }

    int syncPoint() {
        return 0;
    }
}

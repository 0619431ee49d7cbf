package com.elrorio.inet;

import java.util.zip.Deflater;

/**
 * The compressing state of a {@link ZlibStream}: takes the stream's input, compresses it with the
 * JDK's deflater (with the zlib header and trailer, or raw for negative window bits) into its
 * pending buffer, and lets the stream copy that to its output.
 */
final class DeflateEngine {

    private static final int Z_NO_FLUSH = 0;
    private static final int Z_FULL_FLUSH = 3;
    private static final int Z_FINISH = 4;
    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_BUF_ERROR = -5;
    private static final int BUFFER_SIZE = 16384;

    byte[] pendingBuffer;
    int pendingOffset;
    int pendingCount;
    int rawMode;

    private Deflater deflater;

    int init(ZlibStream z, int level, int bits) {
        rawMode = bits < 0 ? 1 : 0;
        deflater = new Deflater(level < 0 || level > 9 ? Deflater.DEFAULT_COMPRESSION : level, rawMode != 0);
        pendingBuffer = new byte[BUFFER_SIZE];
        pendingOffset = 0;
        pendingCount = 0;
        z.totalInput = 0;
        z.totalOutput = 0;
        z.message = null;
        z.adler = z.checksum.update(0L, null, 0, 0);
        return Z_OK;
    }

    int deflate(ZlibStream z, int flush) {
        if (z.outputBuffer == null || (z.inputBuffer == null && z.inputAvail != 0)) {
            return Z_STREAM_ERROR;
        }
        if (z.outputAvail == 0) {
            return Z_BUF_ERROR;
        }
        long before = z.totalInput + z.totalOutput;
        if (flush == Z_FINISH) {
            deflater.finish();
        }
        int mode = flush == Z_NO_FLUSH || flush == Z_FINISH ? Deflater.NO_FLUSH
                : flush == Z_FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.SYNC_FLUSH;
        while (true) {
            if (pendingCount > 0) {
                z.flushPending();
                if (pendingCount > 0) {
                    return Z_OK;
                }
            }
            if (deflater.needsInput() && z.inputAvail > 0) {
                byte[] input = new byte[z.inputAvail];
                int read = z.readInput(input, 0, input.length);
                deflater.setInput(input, 0, read);
            }
            if (deflater.finished()) {
                return Z_STREAM_END;
            }
            int produced = deflater.deflate(pendingBuffer, 0, pendingBuffer.length, mode);
            pendingOffset = 0;
            pendingCount = produced;
            if (produced == 0 && deflater.needsInput() && z.inputAvail == 0 && flush != Z_FINISH) {
                break;
            }
            if (produced < pendingBuffer.length && mode != Deflater.NO_FLUSH && z.inputAvail == 0
                    && deflater.needsInput()) {
                z.flushPending();
                if (pendingCount > 0) {
                    return Z_OK;
                }
                break;
            }
        }
        return z.totalInput + z.totalOutput > before ? Z_OK : Z_BUF_ERROR;
    }

    int end() {
        deflater.end();
        pendingBuffer = null;
        return Z_OK;
    }

    int setParams(ZlibStream z, int level, int strategy) {
        deflater.setLevel(level < 0 || level > 9 ? Deflater.DEFAULT_COMPRESSION : level);
        deflater.setStrategy(strategy == 1 ? Deflater.FILTERED
                : strategy == 2 ? Deflater.HUFFMAN_ONLY : Deflater.DEFAULT_STRATEGY);
        return Z_OK;
    }

    int setDictionary(ZlibStream z, byte[] dictionary, int dictLength) {
        deflater.setDictionary(dictionary, 0, dictLength);
        z.adler = z.checksum.update(z.adler, dictionary, 0, dictLength);
        return Z_OK;
    }
}

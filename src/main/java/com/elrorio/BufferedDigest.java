package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.LittleEndianBits;

/**
 * Collects the input of {@link BlockDigest} into blocks for its {@link DigestEngine}, and pads
 * the last block with the input's length in bits, little-endian.
 */
final class BufferedDigest {

    private static final int LENGTH_FIELD_OFFSET = 56;

    private final DigestEngine engine;
    private final byte[] buffer = new byte[DigestEngine.BLOCK_BYTES];
    private final int[] block = new int[DigestEngine.BLOCK_WORDS];
    private int bufferLength;
    private long totalBytes;

    BufferedDigest(DigestEngine engine) {
        Assert.notNull(engine);
        this.engine = engine;
    }

    void reset() {
        bufferLength = 0;
        totalBytes = 0;
    }

    void update(byte value) {
        buffer[bufferLength++] = value;
        totalBytes++;
        if (bufferLength == buffer.length) {
            processBuffer();
        }
    }

    void update(byte[] data, int offset, int length) {
        while (length > 0) {
            int count = Math.min(buffer.length - bufferLength, length);
            System.arraycopy(data, offset, buffer, bufferLength, count);
            bufferLength += count;
            totalBytes += count;
            offset += count;
            length -= count;
            if (bufferLength == buffer.length) {
                processBuffer();
            }
        }
    }

    void pad() {
        long bits = totalBytes << 3;
        buffer[bufferLength++] = (byte) 0x80;
        if (bufferLength > LENGTH_FIELD_OFFSET) {
            while (bufferLength < buffer.length) {
                buffer[bufferLength++] = 0;
            }
            processBuffer();
        }
        while (bufferLength < LENGTH_FIELD_OFFSET) {
            buffer[bufferLength++] = 0;
        }
        LittleEndianBits.putLong(bits, buffer, LENGTH_FIELD_OFFSET);
        processBuffer();
    }

    private void processBuffer() {
        for (int i = 0; i < block.length; i++) {
            block[i] = LittleEndianBits.getInt(buffer, i * 4);
        }
        engine.processBlock(block);
        bufferLength = 0;
    }
}

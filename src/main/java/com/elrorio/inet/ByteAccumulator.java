/*
 * Feeds every written byte into a Sha1Digest2 instead of storing it, so toByteArray yields the
 * digest over all bytes since the last reset and size reports the digest length, not how many
 * bytes were written.
 */
package com.elrorio.inet;

import com.elrorio.Sha1Digest2;

/**
 * Keeps accumulated digest results.
 */
public final class ByteAccumulator implements ByteStream {
    private final Sha1Digest2 buffer = new Sha1Digest2();

    public int size() {
        return buffer.getDigestLength();
    }

    public void writeByte(final byte data) {
        buffer.update(data);
    }

    public void writeBytes(final byte[] data) {
        buffer.update(data);
    }

    public void writeRange(final byte[] data, final int offset, final int length) {
        buffer.update(data, offset, length);
    }

    public byte[] toByteArray() {
        return buffer.finish();
    }

    public void reset() {
        buffer.reset();
    }
}

/*
 * Hands out 0, 1, 2 and so on up to 4294967295 (2^32 - 1), then wraps to 0; next is synchronized.
 */
package com.elrorio.inet.hostkey;

public class SequenceCounter {
    public static final long MIN_SEQUENCE = 0;
    public static final long MAX_SEQUENCE = 4294967295L;

    private long sequence = MIN_SEQUENCE;

    public synchronized long next() {
        long result = sequence++;

        // After 4294967295 is returned, the counter becomes 4294967296 and is reset, so the next
        // call returns 0.
        if (sequence == MAX_SEQUENCE + 1) {
            sequence = MIN_SEQUENCE;
        }

        return result;
    }
}

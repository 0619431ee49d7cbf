/*
 * Tracks an upload byte limit, the period after which counting restarts, the bytes counted so far
 * and the next reset time. Construction goes through the validating setters, except for the
 * no-argument constructor. That one leaves every field zero, and the limit and period getters then
 * report DEFAULT_VALUE and DEFAULT_PERIOD instead.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxUploadsServiceDescriptor implements ServiceDescriptor {

    /**
     * Evaluates to 104,857,600 bytes, computed in int arithmetic before being stored as long.
     */
    public static final long DEFAULT_VALUE = 1024 * 1024 * 100;         // 100 Mb
    /**
     * Evaluates to 864,000,000 ms, inside the int range, so the int multiplication does not wrap.
     */
    public static final long DEFAULT_PERIOD = 1000 * 60 * 60 * 24 * 10; // 10 days

    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;

    public MaxUploadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxUploadsServiceDescriptor(long value, long resetPeriod) {
        this(value, resetPeriod, 0, 0);
    }

    public MaxUploadsServiceDescriptor() {
    }

    /**
     * @return maximum amount of bytes that can be transfered
     */
    public long getValue() {
        // A zero field means no limit was ever set, since setValue asserts a positive value, so
        // callers always see a positive limit.
        return value > 0 ?  value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    /**
     * @return value in milliseconds specifying length of a period, after which transfered byte counting
     * would be reset
     */
    public long getResetPeriod() {
        return resetPeriod > 0 ?  resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[0]);
        this.resetPeriod = resetPeriod;
    }

    /**
     * @return the amount of bytes that has been transfered
     */
    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Zero passes here, because a fresh counting period starts with nothing transferred.
        Assert.greaterOrEqual(transferredBytes, 0L, messages[0]);
        this.transferredBytes = transferredBytes;
    }

    /**
     * @return time when the counting of transfered bytes would be reset
     */
    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, messages[0]);
        this.nextResetTime = nextResetTime;
    }

    public String toString() {
        // Returns fixed text built at class load; messages[0] serves instead as the message for
        // every setter's Assert check.
        return messages[1];
    }

    /**
     * A one-character input is first XORed with the same constant that decodeString uses for every
     * fifth position.
     */
    private static char[] toCharKey(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] key = chars;
        // Rewrites the array in place, with each character XORed by the key for its index mod 5,
        // and then interns the result.
        for (int i = 0; n > i; i++, n = key.length) {
            final char[] cacheKey = key;
            final int ind = i;
            final char c = cacheKey[ind];
            int localKey;
            switch (i % 5) {
                case 0: localKey = 0x74; break;
                case 1: localKey = 0x36; break;
                case 2: localKey = 0x46; break;
                case 3: localKey = 0x6f; break;
                default: localKey = 0x7e;
            }
            cacheKey[ind] = (char) (c ^ localKey);
        }
        return new String(key).intern();
    }

    private static final String[] messages = {
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

}

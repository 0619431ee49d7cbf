/*
 * Pairs a byte limit with a reset period. The setters enforce bytes >= 0 and resetPeriod > 0.
 * Account and AccountTemplate copy quotas through the copy constructor, so no two owners share one
 * instance. toString joins two labels with the two values.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Quota.
 *
 */
public class Quota {
    private long bytes;
    private long resetPeriod;


    public Quota(long bytes, long resetPeriod) {
        this.setBytes(bytes);
        this.setResetPeriod(resetPeriod);
    }


    /**
     * Goes through the validating constructor, so the source's values are checked again.
     */
    public Quota(Quota quota) {
        this(quota.bytes, quota.resetPeriod);
    }


    /**
     * Leaves both fields 0 without running the setters, so resetPeriod stays 0 until
     * setResetPeriod is called.
     */
    public Quota() {
    }


    public long getBytes() {
        return this.bytes;
    }


    public void setBytes(long bytes) {
        Assert.greaterOrEqual(bytes, 0L, labels[2]);
        this.bytes = bytes;
    }


    public long getResetPeriod() {
        return this.resetPeriod;
    }


    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, labels[2]);
        this.resetPeriod = resetPeriod;
    }


    /**
     * Output is labels[1], then bytes, then labels[0], then resetPeriod.
     */
    public String toString() {
        return (new StringBuffer()).append(labels[1]).append(this.bytes)
            .append(labels[0]).append(this.resetPeriod).toString();
    }
	private static final String[] labels = {unscold(scold("")), unscold(scold("")) , unscold(scold("")) };


    // Decoding of the obfuscated string constants
    private static char[] scold(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    private static String unscold(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

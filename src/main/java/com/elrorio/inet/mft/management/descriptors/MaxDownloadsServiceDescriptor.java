/*
 * Tracks a download byte quota over a repeating period: the limit, the period length, the bytes
 * counted so far and the next reset time. The four-argument constructor runs all four setters. The
 * value and the period must pass a greater-than-0 check, and the two counters a greater-or-equal-0
 * check. The two-argument form starts both counters at 0. The getters substitute DEFAULT_VALUE and
 * DEFAULT_PERIOD for an unset limit or period.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor
{

    /**
     * 104857600 equals 100 × 1024 × 1024.
     */
    public static final long DEFAULT_VALUE = 104857600L;
    public static final long DEFAULT_PERIOD = 864000000L;

    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;

    private static final String[] encodedStrings = new String[]{
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime)
    {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod)
    {
        // Passes 0 for both counters, which their greaterOrEqual checks admit, unlike the strict
        // checks on value and period.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxDownloadsServiceDescriptor() {}

    public long getValue()
    {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value)
    {
        Assert.greater(value, 0L, encodedStrings[0]);
        this.value = value;
    }

    public long getResetPeriod()
    {
        // An unset period of 0 is reported as 864000000.
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod)
    {
        Assert.greater(resetPeriod, 0L, encodedStrings[0]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes()
    {
        // There is no fallback here: 0 is returned as is.
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes)
    {
        // Zero is admitted, so a count can be reset to nothing transferred.
        Assert.greaterOrEqual(transferredBytes, 0L, encodedStrings[0]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime()
    {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime)
    {
        // Every setter reuses message index 0, and index 1 serves toString.
        Assert.greaterOrEqual(nextResetTime, 0L, encodedStrings[0]);
        this.nextResetTime = nextResetTime;
    }

    @Override
    public String toString()
    {
        return encodedStrings[1];
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        // The XOR with 0x46 applies only for a one-char input.
        if (chars.length == 1) 
            chars[0] ^= 0x46;
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        char[] key = new char[]{0x0003,'B',0x000B,'z','F'};
        for (int i = 0, length = chars.length; i < length; ++i)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}

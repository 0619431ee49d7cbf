/*
 * Byte counter with a limit and a periodic reset. onBytesTransferred adds to the count, isExceeded
 * compares the count with the limit, and onTimer clears the count and schedules the next reset
 * once the reset time has passed. The full constructor calls onTimer at once, so a stored reset
 * time that is already past starts a fresh period on creation. The constructor that takes a
 * previous state keeps that state's count and reset time but takes the new limit and period from a
 * Quota.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {

    private long value;
    private long resetPeriod;
    /**
     * Declared volatile so that isExceeded and getTransferredBytes, which take no lock, see the
     * latest count written under the lock.
     */
    private volatile long transferredBytes;
    private long nextResetTime;

    private static final String message;

    /**
     * Leaves the limit and period at 0, outside the range the setters enforce. Until they are set,
     * isExceeded returns true even for a zero count.
     */
    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        // With nextResetTime 0, as passed by the Quota-only constructor, the check succeeds at
        // once: the reset time becomes now plus the period, and any count passed in is cleared.
        onTimer();
    }

    public TransferQuota(Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), 0L, 0L);
    }

    public TransferQuota(TransferQuota prevState, Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), prevState.getTransferredBytes(), prevState.getNextResetTime());
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // The limit must be greater than 0. message, built in the static block, is the text passed
        // to the assertion.
        Assert.greater(value, 0L, message);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, message);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Zero is allowed here, unlike for the limit and the period.
        Assert.greaterOrEqual(transferredBytes, 0L, message);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        // Not validated. A past time is accepted and causes a reset on the next onTimer call.
        this.nextResetTime = nextResetTime;
    }

    /**
     * Reaching the limit exactly counts as exceeded. For example, a limit of 100 with 100 bytes
     * counted returns true.
     */
    public boolean isExceeded() {
        return transferredBytes >= value;
    }

    /**
     * Example: with a period of 60000, nextResetTime 1000 and now 5000, the next reset becomes
     * 65000 and the count drops to 0. A later call at 20000 changes nothing. The new reset time
     * counts from now, not from the old reset time.
     */
    public synchronized void onTimer() {
        long now = System.currentTimeMillis();
        if (nextResetTime <= now) {
            nextResetTime = now + resetPeriod;
            transferredBytes = 0L;
        }
    }

    /**
     * Adds without a cap or a sign check, so the setter's non-negative rule is not applied here.
     */
    public synchronized void onBytesTransferred(long bytes) {
        transferredBytes += bytes;
    }

    static {
      message = xorToString(xorToChars(""));
    }
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }
    /**
     * XORs each character in place with a key picked by index modulo 5 and returns the interned
     * string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x47;
                    break;
                case 1:
                    chars[i] ^= 0x13;
                    break;
                case 2:
                    chars[i] ^= 0x33;
                    break;
                case 3:
                    chars[i] ^= 0x65;
                    break;
                default:
                    chars[i] ^= 0x62;
            }
        }
        return new String(chars).intern();
    }

}

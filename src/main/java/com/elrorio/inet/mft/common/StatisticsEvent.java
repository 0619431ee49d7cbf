/*
 * Event that collects a Statistics object from handlers and merges quota and usage counters into
 * it. dispatch runs the handlers through iterateHandlers and accept, and one of them must supply
 * the object with setStatistics, or dispatch throws. The upload, download and transfer pairs may
 * be set before or after that, because getStatistics copies them onto the object only when it is
 * read.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StatisticsEvent extends Event {

    private Statistics statistics;
    /**
     * The counters are boxed, so a pair that was never set stays null, and getStatistics passes
     * those nulls to the Statistics setters as they are.
     */
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;
    private static final String errorMessage = xorToString(xorToChars(""));

    public StatisticsEvent(EventContext context) {
        super(context);
    }

    /**
     * Copies all six counters onto the stored object on every call, overwriting whatever a handler
     * put there; if no object was set, it returns null and touches nothing.
     */
    public Statistics getStatistics() {
        if (statistics != null) {
            statistics.setUploadsQuota(uploadsQuota);
            statistics.setCurrentUploads(currentUploads);
            statistics.setDownloadsQuota(downloadsQuota);
            statistics.setCurrentDownloads(currentDownloads);
            statistics.setTransfersQuota(transfersQuota);
            statistics.setCurrentTransfers(currentTransfers);
        }
        return statistics;
    }

    /**
     * Null is rejected, so once an object is stored it stays non-null; a later call replaces it.
     */
    public void setStatistics(Statistics value) {
        Assert.notNull(value);
        statistics = value;
    }

    /**
     * Each call overwrites both values of the pair; for example, setUploads(100, 40) followed by
     * getStatistics() yields an uploads quota of 100 and current uploads of 40.
     */
    public void setUploads(long quota, long current) {
        uploadsQuota = new Long(quota);
        currentUploads = new Long(current);
    }

    public void setDownloads(long quota, long current) {
        downloadsQuota = new Long(quota);
        currentDownloads = new Long(current);
    }

    public void setTransfers(long quota, long current) {
        transfersQuota = new Long(quota);
        currentTransfers = new Long(current);
    }

    public StatisticsEvent dispatch() throws HandleException {
        iterateHandlers();
        // A missing Statistics after the handlers have run is reported as a handling failure
        // rather than returned as an empty result.
        if (statistics == null) {
            throw new HandleException(errorMessage, this);
        }
        return this;
    }

    /**
     * Handlers registered for this event must implement StatisticsEventHandler; any other type
     * fails here with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatisticsEventHandler) handler).handle(this);
    }

    /**
     * Only a one-character input has its character XORed with a constant; empty or longer input
     * comes back as the unchanged array from toCharArray.
     */
    private static char[] xorToChars(String s) {
        char[] chars;
        if ((chars = s.toCharArray()).length == 1) {
            chars[0] = (char)(chars[0] ^ 0x002c);
        }
        return chars;
    }

    // decodes an obfuscated string with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        int x = 0;
        for (int length = chars.length; x < length; ++x) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 0x006d;
                    break;
                case 1:
                    key = 0x0002;
                    break;
                case 2:
                    key = 0x0053;
                    break;
                case 3:
                    key = 0x002b;
                    break;
                default:
                    key = 0x002c;
                    break;
            }
            chars[x] = (char)(chars[x] ^ key);
        }
        // The result is interned, so equal strings produced here share one instance.
        return new String(chars).intern();
    }
}

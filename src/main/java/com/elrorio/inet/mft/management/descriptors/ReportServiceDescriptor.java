/*
 * Keeps an array of reports and hands it in and out through the provider and receiver roles it
 * implements. setReports refuses null through Assert.notNull, and an unset descriptor reports an
 * empty array, so getReports never returns null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportsProvider;
import com.elrorio.inet.mft.audit.reporting.ReportsReceiver;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor,ReportsProvider,ReportsReceiver {

    private Report[] reports;

    public ReportServiceDescriptor(Report[] reports) {
        setReports(reports);
    }

    public ReportServiceDescriptor() {
    }

    public Report[] getReports() {
        // Returns the stored array itself, so a caller's changes to its slots show up here; only
        // the unset case builds a new empty array, once per call.
        return reports != null?  reports : new Report[0];
    }

    public void setReports(Report[] reports) {
        // Null is rejected even though the getter could cope with it; an empty array is the way to
        // clear the reports.
        Assert.notNull(reports);
        this.reports = reports;
    }

    public String toString() {
        return message;
    }

    private static char[] toCharKey(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] key = chars;
        for (int i = 0; n > i; i++, n = key.length) {
            final char[] cacheKey = key;
            final int ind = i;
            final char c = cacheKey[ind];
            int localKey;
            switch (i % 5) {
                case 0: localKey = 0x3b; break;
                case 1: localKey = 0x25; break;
                case 2: localKey = 0x2c; break;
                case 3: localKey = 0x36; break;
                default: localKey = 0x29;
            }
            cacheKey[ind] = (char) (c ^ localKey);
        }
        return new String(key).intern();
    }

    /**
     * Display text returned by toString, built once at class load.
     */
    private static final String message = decodeString(toCharKey(""));

}

/*
 * Counts transfer records per owner value, where the target must equal one of two keys ignoring
 * case. USER_KEY is used when the report's username passes StringTools.isValidString, and
 * GENERAL_KEY otherwise. The choice is made again on every update call, reading the report each
 * time. getHosts and getSessionCount read the inherited keys and values.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

public class TopHosts extends AbstractComplexMetrics {

    public static final String GENERAL_KEY;
    public static final String USER_KEY;
    private static final String NAME = xorDecrypt(toXoredChars(""));

    static {
        // USER_KEY is decoded before GENERAL_KEY, and both after NAME's initializer, since static
        // initialization follows textual order.
        USER_KEY = xorDecrypt(toXoredChars(""));
        GENERAL_KEY = xorDecrypt(toXoredChars(""));
    }

    public String getName() {
        return NAME;
    }

    public String[] getHosts() {
        return getKeys();
    }

    public long getSessionCount(String host) {
        return getValue(host);
    }

    public void update(Report report, TransferRecord record) {
        String host = record.getOwner();
        String action = record.getTarget();

        // Returning early for a null owner keeps null out of the entries and skips the report
        // lookup below.
        if (null == host) return;
        String key = StringTools.isValidString(report.getUsername())? USER_KEY : GENERAL_KEY;

        // A null target never matches, since equalsIgnoreCase returns false for null.
        if (key.equalsIgnoreCase(action)) {
            getEntry(host).increment();
        }
    }

    public Object clone() {
        TopHosts th = new TopHosts();
        th.metricses.putAll(metricses);
        return th;
    }

    public String toString() {
        return getName();
    }

    private static char[] toXoredChars(String input) {
        char[] result = input.toCharArray();
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 29) : result[0];
        return result;
    }

    private static String xorDecrypt(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 29;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }
}

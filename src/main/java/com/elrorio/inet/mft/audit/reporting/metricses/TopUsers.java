/*
 * Counts transfer records per comment value, keeping only records whose target equals KEY ignoring
 * case. getUsernames lists the comment values seen, and getSessionCount returns the value for one
 * of them. Unlike the per-file counters, the counted value comes from getComment, not getReason.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopUsers extends AbstractComplexMetrics {

    public static final String KEY = xorDecrypt(toXoredChars(""));
    private static final String NAME = xorDecrypt(toXoredChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getUsernames() {
        return getKeys();
    }

    public long getSessionCount(String username) {
        return getValue(username);
    }

    public void update(Report report, TransferRecord record) {
        String action = record.getTarget();
        String username = record.getComment();

        // A null target fails equalsIgnoreCase and a null comment is skipped, so no entry is ever
        // keyed by null.
        if (KEY.equalsIgnoreCase(action) && null != username) {
            getEntry(username).increment();
        }
    }

    public Object clone() {
        // The inherited metricses mappings are copied into the new instance with putAll.
        TopUsers tu = new TopUsers();
        tu.metricses.putAll(metricses);
        return tu;
    }

    public String toString() {
        return getName();
    }

    private static char[] toXoredChars(String input) {
        char[] result = input.toCharArray();
        // A one-char input is XORed with the same value as xorDecrypt's default branch; a longer
        // input is returned as its char array unchanged.
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 116) : result[0];
        return result;
    }

    private static String xorDecrypt(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 116;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }
}

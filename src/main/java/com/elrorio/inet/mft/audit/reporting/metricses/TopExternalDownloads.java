/*
 * Counts records per reason value when the target equals KEY ignoring case, and exposes the names
 * and tallies through getFilenames and getFileCount. Its update logic is the same as the other
 * per-file counters; only the decoded constants and the key table differ.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopExternalDownloads extends AbstractComplexMetrics {

    public static final String KEY = xorDecrypt(toXoredChars(""));
    private static final String NAME = xorDecrypt(toXoredChars(""));

    public String getName() {
        return NAME;
    }

    public String[] getFilenames() {
        return getKeys();
    }

    public long getFileCount(String filename) {
        return getValue(filename);
    }

    public void update(Report report, TransferRecord record) {
        String target = record.getTarget();
        String filename = record.getReason();

        // equalsIgnoreCase is called on KEY, not on the target, so a null target yields false
        // instead of a NullPointerException; a null filename is also skipped.
        if (KEY.equalsIgnoreCase(target) && null != filename) {
            getEntry(filename).increment();
        }
    }

    public Object clone() {
        // A new instance is built, and the inherited metricses mappings are copied into it with
        // putAll.
        TopExternalDownloads ud = new TopExternalDownloads();
        ud.metricses.putAll(metricses);
        return ud;
    }

    public String toString() {
        return getName();
    }

    private static char[] toXoredChars(String input) {
        char[] result = input.toCharArray();
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 67) : result[0];
        return result;
    }

    private static String xorDecrypt(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 67;
                    break;
            }
            // XOR is its own inverse, so applying the same key at the same position twice gives
            // back the original char.
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }
}

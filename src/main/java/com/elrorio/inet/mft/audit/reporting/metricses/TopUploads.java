/*
 * Counts transfer records per reason value for records whose target equals KEY ignoring case.
 * getFilenames and getFileCount return the reasons seen and each one's value from the inherited
 * state. clone copies that state into a new instance with putAll.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopUploads extends AbstractComplexMetrics {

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

    public void update(Report report, TransferRecord r) {
        String protocol = r.getTarget();
        String file = r.getReason();

        // Both conditions must hold: a null or non-matching target, or a null reason, leaves the
        // tallies as they are.
        if (KEY.equalsIgnoreCase(protocol) && null != file) {
            getEntry(file).increment();
        }
    }

    public Object clone() {
        TopUploads tu = new TopUploads();
        tu.metricses.putAll(metricses);
        return tu;
    }

    public String toString() {
        return getName();
    }

    private static char[] toXoredChars(String input) {
        char[] result = input.toCharArray();
        // Only an input of exactly one char is altered, by XOR with the same value xorDecrypt
        // applies at positions 4, 9, 14 and so on.
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 55) : result[0];
        return result;
    }

    private static String xorDecrypt(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 55;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        // Interning returns the pooled String for this content.
        return new String(input).intern();
    }
}

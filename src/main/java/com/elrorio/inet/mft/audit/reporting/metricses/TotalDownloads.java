/*
 * Counts transfer records whose target equals KEY ignoring case and keeps the count in the
 * inherited value field; no other record field is read. clone copies that count into a new
 * instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalDownloads extends AbstractMetrics {

    public static final String KEY = decodeString(toXorChars(""));
    private static final String NAME = decodeString(toXorChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord r) {
        String protocol = r.getTarget();

        // Each matching record adds exactly one; a null target never matches, because
        // equalsIgnoreCase returns false for null.
        if (KEY.equalsIgnoreCase(protocol)) {
            value++;
        }
    }

    public Object clone() {
        TotalDownloads td = new TotalDownloads();
        td.value = value;
        return td;
    }

    private static char[] toXorChars(String input) {
        char[] result = input.toCharArray();
        // Chars of a multi-char input pass through; a one-char input is XORed with the value
        // decodeString applies at positions 4, 9, 14 and so on.
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 86) : result[0];
        return result;
    }

    private static String decodeString(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 86;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }
}

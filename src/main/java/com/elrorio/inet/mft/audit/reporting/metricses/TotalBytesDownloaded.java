/*
 * Keeps one running total in the inherited value field: the sum of the end offsets of transfer
 * records whose target equals KEY ignoring case. Unlike the Top classes it extends AbstractMetrics
 * and keeps no per-key entries, so clone only copies the total.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalBytesDownloaded extends AbstractMetrics {

    public static final String KEY;
    private static final String NAME = decodeString(toXorChars(""));

    static {
        KEY = decodeString(toXorChars(""));
    }

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord r) {
        String protocol = r.getTarget();
        long bytes = r.getEndOffset();

        // An end offset of -1 is skipped, so such records add nothing; any other value, including
        // 0, is added.
        if (KEY.equalsIgnoreCase(protocol) && -1 != bytes) {
            value += bytes;
        }
    }

    public Object clone() {
        TotalBytesDownloaded tbd = new TotalBytesDownloaded();
        tbd.value = value;
        return tbd;
    }

    private static char[] toXorChars(String input) {
        char[] result = input.toCharArray();
        // A single-char input has its char XORed with the value decodeString's default branch
        // uses; a longer input is returned unchanged.
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 101) : result[0];
        return result;
    }

    private static String decodeString(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 101;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }
}

/*
 * Sums the start offsets of transfer records whose target equals KEY ignoring case into the
 * inherited value field, giving one total rather than per-key counts. KEY is decoded before NAME
 * because static initializers run in textual order.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalBytesUploaded extends AbstractMetrics {

    public static final String KEY = decodeString(toXorChars(""));
    private static final String NAME = decodeString(toXorChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord r) {
        String protocol = r.getTarget();
        long bytes = r.getStartOffset();

        // A start offset of -1 is left out of the sum; a null target never matches because
        // equalsIgnoreCase returns false for null.
        if (KEY.equalsIgnoreCase(protocol) && -1 != bytes) {
            value += bytes;
        }
    }

    public Object clone() {
        TotalBytesUploaded tbu = new TotalBytesUploaded();
        // Only the running total is copied, so the new instance starts from the same sum.
        tbu.value = value;
        return tbu;
    }

    private static char[] toXorChars(String input) {
        char[] result = input.toCharArray();
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 58) : result[0];
        return result;
    }

    private static String decodeString(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 58;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        // intern returns the canonical String for the decoded content.
        return new String(input).intern();
    }
}

/*
 * Accumulates a per-reason count of transfer records whose target equals KEY ignoring case.
 * getFilenames lists the reasons seen, and getFileCount returns one reason's value from the
 * inherited state. NAME is decoded by its field initializer before the static block decodes KEY.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopExternalUploads extends AbstractComplexMetrics {

    public static final String KEY;
    private static final String NAME = xorDecrypt(toXoredChars(""));

    static {
        KEY = xorDecrypt(toXoredChars(""));
    }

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

        // Records with a null target or a null reason leave every entry unchanged; each matching
        // record increments its reason's entry.
        if (KEY.equalsIgnoreCase(target) && null != filename) {
            getEntry(filename).increment();
        }
    }

    public Object clone() {
        TopExternalUploads ud = new TopExternalUploads();
        ud.metricses.putAll(metricses);
        return ud;
    }

    public String toString() {
        return getName();
    }

    private static char[] toXoredChars(String input) {
        char[] result = input.toCharArray();
        // Chars of a multi-char input pass through untouched; a one-char input has that char XORed
        // here with the value xorDecrypt's default branch also uses.
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 75) : result[0];
        return result;
    }

    private static String xorDecrypt(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 75;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(input).intern();
    }
}

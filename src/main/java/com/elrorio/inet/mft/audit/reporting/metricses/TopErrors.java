/*
 * Counts transfer records per target value, but only for targets that start with one of the ERRORS
 * prefixes. Unlike the per-file metrics beside it there is no KEY, and the target itself is the
 * counted key. getErrors and getErrorCount read the results back through the inherited getKeys and
 * getValue.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TopErrors extends AbstractComplexMetrics {

    private static final String NAME = xorDecrypt(toXoredChars(""));
    private static final String[] ERRORS = new String[] {"", "", ""};

    public String getName() {
        return NAME;
    }

    public String[] getErrors() {
        return getKeys();
    }

    public long getErrorCount(String errorCode) {
        return getValue(errorCode);
    }

    public void update(Report report, TransferRecord r) {
        String rt = r.getTarget();

        // The null check must come before isErrorCode, which calls startsWith on the code and
        // would throw NullPointerException for null.
        if (null != rt && isErrorCode(rt)) {
            getEntry(rt).increment();
        }
    }

    private boolean isErrorCode(String code) {
        // The loop returns true at the first matching prefix, so the order of ERRORS affects only
        // how soon it stops, not the result; an empty ERRORS array would reject every code.
        for (int i = 0, len = ERRORS.length; i < len; i++) {
            if (code.startsWith(ERRORS[i])) return true;
        }
        return false;
    }

    public String toString() {
        return getName();
    }

    public Object clone() {
        TopErrors te = new TopErrors();
        te.metricses.putAll(metricses);

        return te;
    }

    private static char[] toXoredChars(String input) {
        char[] result = input.toCharArray();
        if (result.length > 0) result[0] = result.length == 1 ?
                (char) (result[0] ^ 39) : result[0];
        return result;
    }

    private static String xorDecrypt(char[] input) {
        // each char is XORed with one of five keys chosen by its position
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 39;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }
}

/*
 * Long-running action that stores a report for a named domain through StoreReportTask under a
 * localized title; runAndWait calls start and then checks the outcome with assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.StoreReportTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ReportRunAction extends LongTaskBase {
    public ReportRunAction(EventContext context, String domainName, Report report) {
        // The title is resolved once, at construction, from titleKey via StringResource.
        super(context, new StringResource(context, titleKey).toString(), new StoreReportTask(context, domainName, report));
    }

    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String titleKey = xorDecode(toXorChars(""));

    // Decodes the obfuscated string constants of this class
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        // Only a one-char input gets this extra XOR before the positional pass.
        if (chars.length == 1) chars[0] ^= 0x35;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with one of five keys picked by its index mod 5, and the result
            // is interned.
            chars[i] ^= (char) (i % 5 == 4 ? 53 : (i % 5 == 2 ? 110 : (i % 5 == 3 ? 8 : (i % 5 == 1 ? 109 : 37))));
        }
        return new String(chars).intern();
    }
}

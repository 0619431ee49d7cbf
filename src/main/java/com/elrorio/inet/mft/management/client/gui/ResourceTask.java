/*
 * Runs a DeleteAccountTask for the given domain and resource ID as a LongTaskBase with a localized
 * title. runAndCheck starts the task and rethrows any failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ResourceTask extends LongTaskBase {
    private static final String titleKey = xorDecode(toXorChars(""));

    public ResourceTask(EventContext context, String domainName, String resourceID) {
        super(context, (new StringResource(context, titleKey)).toString(), new DeleteAccountTask(context, domainName, resourceID));
    }

    public void runAndCheck() throws Throwable {
        start();
        // Called after start, assertSuccess turns a failed task into a Throwable for the caller.
        assertSuccess();
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing it with 60.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 60;
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] bytes) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        int n = bytes.length;

        for (int i = 0; i < n; ++i) {
            int j = i % 5;
            char c = ' ';
            switch (j) {
                case 0:
                    c = '\u0012';
                    break;
                case 1:
                    c = '%';
                    break;
                case 2:
                    c = 'X';
                    break;
                case 3:
                    c = 'm';
                    break;
                default:
                    c = '<';
            }

            bytes[i] ^= c;
        }

        return (new String(bytes)).intern();
    }
}

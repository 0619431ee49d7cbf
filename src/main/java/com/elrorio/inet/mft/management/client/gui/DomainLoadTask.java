/*
 * Wraps a DomainListRequest in a LongTaskBase with a localized title, so the domain list can be
 * fetched as a long task and read back afterwards. Callers run it with runAndWait and then call
 * getDomains. The two calls can be chained because runAndWait returns this.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainListRequest;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DomainLoadTask extends LongTaskBase {
    private static final String titleKey = xorDecode(toXorChars(""));

    public DomainLoadTask(EventContext context) {
        super(context, (new StringResource(context, titleKey)).toString(), true, new DomainListRequest(context));
    }

    public DomainDescriptor[] getDomains() {
        // The base class keeps the request in task, and this cast holds because the constructor
        // always passes a DomainListRequest.
        return ((DomainListRequest) this.task).getDomains();
    }

    public DomainLoadTask runAndWait() throws Throwable {
        // start comes first, and then assertSuccess lets any failure escape as a Throwable. A
        // caller therefore only reaches getDomains after a run that did not fail.
        this.start();
        this.assertSuccess();
        return this;
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing it with 90. Text of
     * any other length is returned as is.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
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
                    c = 'M';
                    break;
                case 1:
                    c = 'u';
                    break;
                case 2:
                    c = 'J';
                    break;
                case 3:
                    c = '\u0014';
                    break;
                default:
                    c = 'Z';
            }

            bytes[i] ^= c;
        }

        return (new String(bytes)).intern();
    }
}

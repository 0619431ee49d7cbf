/*
 * Stores a resource descriptor for a named service as a long-running task. It gives LongTaskBase a
 * display text looked up through StringResource and a StoreResourceTask built from the same
 * context, service name and descriptor. execute6 starts the task and then calls assertSuccess, so
 * an unsuccessful run is reported to the caller as a thrown exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

final class DescriptorTask extends LongTaskBase {

    /**
     * Resource key rather than display text; StringResource resolves it against the context in the
     * constructor.
     */
    private final static String resourceKey = xorDecode(toXorChars(""));

    public DescriptorTask(
            EventContext context, 
            String serviceName, 
            ResourceDescriptor descriptor) {
        super(context, 
                new StringResource(context, resourceKey).toString(), 
                new StoreResourceTask(context, serviceName, descriptor));
    }

    public void execute6() throws Throwable {
        // The outcome is checked only after start returns, so assertSuccess sees the result of
        // this run.
        start();
        assertSuccess();
    }

    /**
     * Only a single-character input is altered, by XORing its one character with 13.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 13);
        return chars;
    }

    /**
     * XORs each char in place with one of five fixed keys picked by index modulo 5, then interns
     * the resulting String.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 98; break;
                case 1: key = 27; break;
                case 2: key = 68; break;
                case 3: key = 115; break;
                default: key = 13; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}

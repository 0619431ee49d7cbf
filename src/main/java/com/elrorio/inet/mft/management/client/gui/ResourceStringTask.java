/*
 * Wraps a StartDomainRequest for a named domain in a long task with a title from string resources.
 * runAndWait starts it, rethrows any failure, and returns the task itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomainRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class ResourceStringTask extends LongTaskBase {

    //
    // Fields
    //

    private static final String titleKey = xorDecode(toXorChars(""));

    //
    // Init
    //

    public ResourceStringTask(EventContext context, String name) {
        super(context, new StringResource(context, titleKey).toString(), new StartDomainRequest(context, name));
    }

    //
    // Operations
    //

    public ResourceStringTask runAndWait() throws Throwable {
        start();
        assertSuccess();
        // Returning this lets a caller chain further calls after the blocking run.
        return this;
    }

    //
    // Private operations
    //

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five values chosen by its index modulo 5.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 0x6c : (i % 5 == 1) ? 0xb : (i % 5 == 2) ? 0x75 : (i % 5 == 3) ? 0x5d : 0x31));
        }

        return new String(cs).intern();
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();

        // A one-char input is pre-XORed with the index-4 value of the decode cycle.
        if (cs.length == 1) {
            cs[0] ^= 0x31;
        }

        return cs;
    }

}

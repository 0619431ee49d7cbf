/*
 * Runs an AddDomainTask for one DomainDescriptor as a long task with a title looked up from string
 * resources, and lets a caller block until it ends and get any failure thrown back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AddDomainTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class DomainTask extends LongTaskBase {

    //
    // Fields
    //

    private static final String titleKey = xorDecode(toXorChars(""));

    //
    // Init
    //

    public DomainTask(EventContext context, DomainDescriptor descriptor) {
        // The title is resolved through the event context once, when the task is built.
        super(context, new StringResource(context, titleKey).toString(), new AddDomainTask(context, descriptor));
    }

    //
    // Operations
    //
    
    public void runAndWait() throws Throwable {
        // start() must come before assertSuccess(); assertSuccess rethrows the task's failure,
        // which is why runAndWait declares Throwable.
        start();
        assertSuccess();
    }

    //
    // Private operations
    //

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five fixed values chosen by its index modulo 5, so
            // indexes 0, 5 and 10 all use 0x11.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 0x11 : (i % 5 == 1) ? 0x59 : (i % 5 == 2) ? 0x2b : (i % 5 == 3) ? 0x3d : 0x5c));
        }

        return new String(cs).intern();
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();

        // Only a one-char input is pre-XORed, with the value the decode step uses at index 4.
        if (cs.length == 1) {
            cs[0] ^= 0x5c;
        }

        return cs;
    }

}

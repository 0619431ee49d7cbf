/*
 * Builds a long-task dialog that runs an AddMonitorTask for a directory monitor on the resource
 * named by the descriptor. The dialog title is looked up as a string resource through the event
 * context, using a key produced by xorDecode when the class loads. The constructor only hands the
 * title and the task to LongTaskBase. execute3 then starts the task and checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AddMonitorTask;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DirectoryMonitorDialog extends LongTaskBase {
    // Resource key of the title text.
    private static final String TITLE = xorDecode(toXorChars(""));
    public DirectoryMonitorDialog(EventContext context, String resourceDescriptor, DirectoryMonitor monitor) {
        super(context, new StringResource(context, TITLE).toString(),
                new AddMonitorTask(context, resourceDescriptor, monitor));
    }

    /**
     * Starts the task and checks that it succeeded.
     */
    public void execute3() throws Throwable {
        // Start comes first because success can only be checked on a task that has been started.
        start();
        assertSuccess();
    }

    /**
     * Leaves the characters of an empty or multi-character string as they are. A one-character
     * string has its only character XORed in place with 'K'.
     */
    private static char[] toXorChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= 'K';
        }
        return c;
    }

    /**
     * XORs each character with one of five keys chosen by its index mod 5, so positions 0, 5, 10
     * and so on share a key. It then returns the interned string.
     */
    private static String xorDecode(final char[] chars) {
        final int length = chars.length;
        // This is the same array as the argument, not a copy, so the caller's array is
        // overwritten.
        char[] decoded = chars;
        for (int i = 0; i < length; i++) {
            final char current = decoded[i];
            final char key;
            switch (i % 5) {

                case 0 :
                    key = (char)70;
                    break;

                case 1 :
                    key = (char)18;
                    break;

                case 2 :
                    key = (char)73;
                    break;

                case 3 :
                    key = (char)82;
                    break;

                default :
                    key = (char)75;
                    break;
            }
            decoded[i] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }
}

/*
 * Long task that deletes the group with the given domain and name through a DeleteGroupTask,
 * titled by a string resource. runAndCheck turns a failed run into a thrown error for its caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class SynchronousTaskPerformer extends LongTaskBase {
    private static final String resourceKey = xorDecode(
        toXorChars(""));

    public SynchronousTaskPerformer(EventContext context, String domain, String name) {
        super(context, new StringResource(context, resourceKey).toString(), new DeleteGroupTask(context, domain, name));
    }

    public void runAndCheck() throws Throwable {
        // start comes first, so assertSuccess checks the outcome of this run; a failure surfaces
        // as the Throwable this method declares.
        start();
        assertSuccess();
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x4f;
        return chars;
    }

    private static String xorDecode(char chars[]) {
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ "\032\020</O"
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }
}

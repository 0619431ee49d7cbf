/*
 * Long-running task wrapper titled from a string resource that runs an AddGroupTask for the given
 * name and group.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AddGroupTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask4 extends LongTaskBase {

    private static final String title = xorDecode(toXorChars(""));

    public ServiceStartTask4(EventContext context, String name, Group group) {
        super(
                context, new StringResource(context, title).toString(),
                new AddGroupTask(context, name, group)
        );
    }

    /**
     * Runs the wrapped task and then asserts it succeeded. The throws clause lets a failure reach
     * the caller instead of being handled here.
     */
    public void execute14() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 103;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 87 : i % 5 == 1 ? 91 : i % 5 == 2 ? 22 : i % 5 == 3 ? 18 : 103;
        // Interning makes the decoded title share one instance with any equal string.
        return new String(chars).intern();
    }
}

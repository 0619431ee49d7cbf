/*
 * Wraps a GroupListRequest for one name in a long-running task whose title comes from a string
 * resource. runAndWait starts the task, asserts success and returns itself, so a caller can chain
 * getGroups. getGroups reads the result from the wrapped request.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GroupListRequest;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class GroupLoadTask extends LongTaskBase {

    public GroupLoadTask(EventContext context, String name) {
        super(context, new StringResource(context, titleKey).toString(), new GroupListRequest(context, name));
    }

    public Group[] getGroups() {
        // task is the GroupListRequest passed to the superclass constructor, so this cast always
        // holds.
        return ((GroupListRequest) task).getGroups2();
    }

    /**
     * Call this before getGroups. If start or assertSuccess throws, the caller never reaches the
     * groups.
     */
    public GroupLoadTask runAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private final static String titleKey;

    static {
        titleKey = decode(toChars(""));
    }

    private static char[] toChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1)
            c[0] ^= 86;
        return c;
    }

    // Decodes an encoded string constant with a repeating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 32 : i % 5 == 1 ? 79 : i % 5 == 2 ? 75 : i % 5 == 3 ? 25 : 86));
        }
        return new String(chars).intern();
    }
}

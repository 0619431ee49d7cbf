/*
 * A long-running task whose title is a StringResource found by a static key and whose work is a
 * StopDomainsRequest built from the context. run7 starts it and then asserts success, so a failure
 * is thrown to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class StartupTask extends LongTaskBase
{
    public StartupTask(EventContext context)
    {
        // The title is resolved once, when the task is constructed.
        super(context, new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.StopDomainsRequest(context));
    }

    public void run7() throws Throwable
    {
        // start must run before assertSuccess, which throws if that run failed.
        start();
        assertSuccess();
    }

    private static final String titleKey = xorDecode(toXorChars(""));

    /**
     * Returns the characters of s, XORing a single character once before xorDecode does so again.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by i % 5 and returns the interned String.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 83;
                    break;
                }
                case 1: {
                    key = 31;
                    break;
                }
                case 2: {
                    key = 86;
                    break;
                }
                case 3: {
                    key = 63;
                    break;
                }
                default: {
                    key = 2;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}

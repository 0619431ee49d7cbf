/*
 * A long-running task whose title is a StringResource found by a static key and whose work is a
 * KickUserTask built from the connection name, account and doRmdir flag. runAndCheck starts it and
 * then asserts success, so a failure surfaces as a thrown Throwable to callers such as
 * AccountLoginAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class LoginTask extends LongTaskBase
{

    public LoginTask(EventContext context, String connectionName, String account, boolean doRmdir)
    {
        // The title is resolved once, at construction, before the task runs.
        super(context, new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.KickUserTask(context, connectionName, account, doRmdir));
    }

    public void runAndCheck() throws Throwable
    {
        // start must come first; assertSuccess then checks the outcome of that run and throws if
        // it failed.
        start();
        assertSuccess();
    }

    private static final String titleKey = xorDecode(toXorChars(""));

    /**
     * Returns the characters of s, XORing a lone character once before xorDecode does so again.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 15;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by i % 5 and returns the interned String.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 103;
                    break;
                }
                case 1: {
                    key = 67;
                    break;
                }
                case 2: {
                    key = 67;
                    break;
                }
                case 3: {
                    key = 80;
                    break;
                }
                default: {
                    key = 15;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}

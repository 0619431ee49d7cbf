/*
 * Long-running action that wraps a DeleteDomainTask for one named domain under a localized title;
 * runAndWait calls start and then checks the outcome with assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteDomainTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class ConnectionTestAction extends LongTaskBase {
    public ConnectionTestAction(EventContext context, String domainName) {
        // The title text is resolved once, here, through StringResource from titleKey.
        super(context, new StringResource(context, titleKey).toString(), new DeleteDomainTask(context, domainName));
    }

    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String titleKey = xorDecode(toXorChars(""));

    // Decodes the obfuscated string constants of this class
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        // A one-char input gets an extra XOR before the positional pass in xorDecode.
        if (chars.length == 1) chars[0] ^= 0x45;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index mod 5. The result is
        // interned, so equal strings share one instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 41 : (i % 5 == 1 ? 51 : (i % 5 == 2 ? 94 : (i % 5 == 4 ? 69 : 67))));
        }
        return new String(chars).intern();
    }
}

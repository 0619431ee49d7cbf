/*
 * Progress window that runs a StartDomainsRequest through LongTaskBase. runAndCheck starts the
 * request and then calls assertSuccess, so callers learn of a failed start through a thrown
 * exception rather than a return value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomainsRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class LoadingWindow extends LongTaskBase {

    /**
     * Resource key for the window title, resolved through StringResource when the window is
     * constructed.
     */
    private static final String titleKey = xorDecode(toXorChars(""));

    public LoadingWindow(EventContext eventContext) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(),
                new StartDomainsRequest(eventContext));
    }

    public void runAndCheck() throws Throwable {
        start();
        // Runs only after start() returns, so it checks the finished request's outcome.
        assertSuccess();
    }

    // Decodes a string constant stored XOR-masked.
    private static char[] toXorChars(String string){
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'a';
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
     * returns the interned string.
     */
    private static String xorDecode(char chars[]){
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0: // '\0'
                    key = 'C';
                    break;

                case 1: // '\001'
                    key = 'L';
                    break;

                case 2: // '\002'
                    key = '\t';
                    break;

                case 3: // '\003'
                    key = 'x';
                    break;

                default:
                    key = 'a';
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}

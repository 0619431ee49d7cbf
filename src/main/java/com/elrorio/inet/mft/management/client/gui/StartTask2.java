/*
 * Long-running task that wraps a StopDomainRequest for one named domain, titled with a localized
 * string. run4 starts it and then asserts its success.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StopDomainRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class StartTask2
        extends LongTaskBase {

    private static final String titleKey = xorDecode(toXorChars(""));

    public StartTask2(EventContext eventContext, String domainName) {
        // The title is resolved through the event context once, when the task is built.
        super(eventContext, new StringResource(eventContext, titleKey).toString(),
                new StopDomainRequest(eventContext, domainName));
    }

    /**
     * start must come before assertSuccess; anything either call throws propagates to the caller.
     */
    public void run4()
            throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is pre-XORed with 'a', so that char is XORed twice in total.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 'a');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (21, 8, 46, 53, 97), then
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 21 :
                    (i % 5 == 1 ? 8 :
                            (i % 5 == 2 ? 46 :
                                    (i % 5 == 3 ? 53 :
                                            97)))));
        }
        return new String(chars).intern();
    }

}

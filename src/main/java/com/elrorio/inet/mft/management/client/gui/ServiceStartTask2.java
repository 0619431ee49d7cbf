/*
 * Long-running task that applies an array of service descriptors to a named domain by wrapping a
 * SetRestrictionServicesTask, with a title localized through StringResource. run5 starts the task
 * and then asserts its success.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetRestrictionServicesTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask2
        extends LongTaskBase {

    private static final String titleKey = xorDecode(toXorChars(""));

    public ServiceStartTask2(
            EventContext eventContext, String domainName, ServiceDescriptor[] descriptors) {
        // The title is resolved through the event context once, at construction.
        super(eventContext, new StringResource(eventContext, titleKey).toString(),
                new SetRestrictionServicesTask(eventContext, domainName, descriptors));
    }

    /**
     * start must come before assertSuccess; run5 declares Throwable, so whatever either call
     * throws reaches the caller.
     */
    public void run5()
            throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is pre-XORed with 'T', so that char is XORed twice in total.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 'T');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (27, 116, 79, 93, 'T'), then
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 27 :
                    (i % 5 == 1 ? 116 :
                            (i % 5 == 2 ? 79 :
                                    (i % 5 == 3 ? 93 :
                                            'T')))));
        }
        return new String(chars).intern();
    }

}

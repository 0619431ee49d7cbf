/*
 * Long task that runs a SetDomainParametersTask for a domain and group, labelled with a localized
 * task name. runAndCheck starts the task and then asserts success, so a failure reaches the caller
 * as a throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetDomainParametersTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class StartServiceTask extends LongTaskBase {

    private static final String taskName = xor(toXorChars(""));

    public StartServiceTask(EventContext context, String domain, String group) {
        super(context, new StringResource(context, taskName).toString(), new SetDomainParametersTask(context, domain, group));
    }

    public void runAndCheck() throws Throwable {
        // Success is checked only after start returns.
        start();
        assertSuccess();
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String in) {
        char[] chars;

        // The input is copied into a new array. A single character is XORed with 12 first, the
        // same value xor uses at position 4.
        chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 12;
        }

        return chars;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String xor(char[] chars) {
        char[] data;
        int length;
        int index;
        int position;
        int value;
        int key;

        data = chars;
        length = data.length;

        // The starting key of 120 is always replaced by a switch case. Index 4 uses 12 and index 6
        // uses 105.
        for (index = 0; length > index; index++) {
            position = index % 5;
            value = data[index];
            key = 120;
            switch (position) {
                case 0: { key = 41; break; }
                case 1: { key = 105; break; }
                case 2: { key = 15; break; }
                case 3: { key = 120; break; }
                default: { key = 12; break; }
            }
            data[index] = (char)(value ^ key);
        }

        return new String(data).intern();
    }

}

/*
 * A long-running task that runs a DeleteReportTask for one server and service, titled by a
 * StringResource built from a decoded key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteReportTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class StartTask extends LongTaskBase {

    private static final String titleKey = xorDecode(toXorChars(""));

    public StartTask(EventContext eventContext, String serverName, String serviceName) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(),
              new DeleteReportTask(eventContext, serverName, serviceName));
    }

    /**
     * start is called before assertSuccess, and a Throwable from either reaches the caller.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] toXorChars(String e)  {
        char[] string = e.toCharArray();
        if(string.length == 1) {
            // Example: a one-char input is XORed here with 43 and then with 58 at index 0 in
            // xorDecode, a net XOR of 17.
            string[0] ^= 43;
        }
        return string;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String xorDecode(char[] chars) {
        // Overwrites the passed array in place; the key for index i is chosen by i % 5, so index 8
        // uses the fourth key, 18.
        char[] decoded = chars;
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            switch(i % 5) {
            case 0:
                decoded[i] = (char)(decoded[i] ^ 58);
                break;
            case 1:
                decoded[i] = (char)(decoded[i] ^ 5);
                break;
            case 2:
                decoded[i] = (char)(decoded[i] ^ 15);
                break;
            case 3:
                decoded[i] = (char)(decoded[i] ^ 18);
                break;
            default:
                decoded[i] = (char)(decoded[i] ^ 43);
            }
        }

        return (new String(decoded)).intern();
    }
}

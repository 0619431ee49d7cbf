/*
 * Runs a ServiceTask for an address and type as a long task titled by a localized string.
 * execute15 calls start and then assertSuccess, and returns the runner for chaining. After that,
 * getAddress returns the task's log text, not the address passed in.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceTaskRunner extends LongTaskBase {
    private static final String titleKey = xorDecode(toXorChars(""));

    public ServiceTaskRunner(EventContext context, String address, int type) {
        super(context, new StringResource(context, titleKey).toString(), new ServiceTask(context, address, type));
    }

    public String getAddress() {
        // The cast holds because the constructor always passes a ServiceTask as the task.
        return ((ServiceTask) task).getLog();
    }

    public ServiceTaskRunner execute15() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    // first decoding step: single-character strings get an extra XOR
    private static char[] toXorChars(String string) {
        // Length-one strings get one extra XOR; others come back as copied chars.
        char[] buf = string.toCharArray();
        if (buf.length == 1) {
            int n = 0;
            buf[n] = (char)(buf[n] ^ 87);
        }
        return buf;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String xorDecode(char[] buf) {
        // XORs each char in place with the key for its index modulo 5, then interns the result.
        int i=0;
        for (int len=buf.length; i<len; ++i) {
            char c = buf[i];
            switch (i % 5) {
                case 0: {
                    c = (char)(c ^ 71);
                    break;
                }
                case 1: {
                    c = (char)(c ^ 124);
                    break;
                }
                case 2: {
                    c = (char)(c ^ 112);
                    break;
                }
                case 3: {
                    c = (char)(c ^ 111);
                    break;
                }
                default: {
                    c = (char)(c ^ 87);
                }
            }
            buf[i] = c;
        }
        return new String(buf).intern();
    }

}

/*
 * A long-running task that wraps a TestLogServiceTask for one service, titled by a string resource
 * looked up under a key built in the static initializer. execute16 starts the task and then calls
 * assertSuccess, letting any Throwable reach the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestLogServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask5 extends LongTaskBase {
    private static final String titleKey;

    static {
        titleKey = xorDecode(toXorChars(""));
    }

    public ServiceStartTask5(EventContext eventContext,
            ServiceDescriptor service) {
        // The title is resolved when the task is constructed, which relies on titleKey already
        // being set by the static initializer.
        super(eventContext, new StringResource(eventContext, titleKey)
                .toString(), new TestLogServiceTask(eventContext, service));
    }

    public void execute16() throws Throwable {
        this.start();
        // Called after start, so the outcome is checked only once the task has been started.
        this.assertSuccess();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input has its character XORed with a fixed key; empty or longer
            // input is returned unchanged.
            chars[0] = (char) (chars[0] ^ 'G');
        }
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorValue = switch (i % 5) {
                case 0 -> 120;
                case 1 -> 90;
                case 2 -> 79;
                case 3 -> 101;
                default -> 71;
            };
            chars[i] = (char) (chars[i] ^ xorValue);
        }
        // Interned so equal results share one String instance.
        return new String(chars).intern();
    }

}

/*
 * Wraps a SetLogServiceTask for the named service, with the given descriptor and log
 * configuration, in a long-running task whose title comes from a string resource. runAndVerify
 * starts the task and then calls assertSuccess. Both steps are declared to throw Throwable, which
 * passes any failure on to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class StartServiceTask2 extends LongTaskBase {
    private static final String titleKey = decode(prepare(""));

    /**
     * The title resource is resolved once, in the constructor, using the same context that the
     * task receives.
     */
    public StartServiceTask2(EventContext context, String name, ServiceDescriptor descriptor, LogConfiguration conf) {
        super(context, new StringResource(context, titleKey).toString(), new SetLogServiceTask(context, name, descriptor, conf));
    }

    /**
     * assertSuccess is called after start so that it checks the run that was just begun.
     */
    public void runAndVerify() throws Throwable {
        start();
        assertSuccess();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}

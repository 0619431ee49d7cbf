/*
 * A long-running GUI task whose title is a localized StringResource looked up with a fixed key and
 * whose work is a TestAuthenticationServiceTask built from the descriptor and the credentials.
 * execute13 calls the inherited start and then assertSuccess, in that order, and lets any
 * Throwable from either propagate to its caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartAction
extends LongTaskBase {
    /**
     * Resource key computed once at class load; each constructor call resolves it through the
     * instance's event context.
     */
    private static final String title = ServiceStartAction.decodeString(ServiceStartAction.prepareChars(""));

    public ServiceStartAction(EventContext eventContext, ServiceDescriptor descriptor, String userName, String password) {
        // The user name and password reach the task as plain strings.
        super(eventContext, new StringResource(eventContext, title).toString(), new com.elrorio.inet.mft.management.TestAuthenticationServiceTask(eventContext, descriptor, userName, password));
    }

    public void execute13() throws Throwable {
        this.start();
        this.assertSuccess();
    }

    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        // Only a one-character input is altered; any other length comes back unchanged.
        if (chars.length == 1) {
            char c = chars[0];
            c = (char)(c ^ 'S');
            chars[0] = c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 111;
                    break;
                }
                case 1: {
                    key = 82;
                    break;
                }
                case 2: {
                    key = 82;
                    break;
                }
                case 3: {
                    key = 116;
                    break;
                }
                default: {
                    key = 83;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}

/*
 * Long-running task wrapper that runs a SetDatastoreServiceTask for a host and a service
 * descriptor. It shows a dialog title resolved as a StringResource. runTask starts the task and
 * then calls assertSuccess, so a failure reported by the task is thrown to the caller as a
 * Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetDatastoreServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceTaskDialog extends LongTaskBase
{
    private static final String dialogTitle = xorDecode(xorChars(""));


    public ServiceTaskDialog(EventContext context, String hostname, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, dialogTitle).toString(), new SetDatastoreServiceTask(context, hostname, descriptor));
    }

    public void runTask() throws Throwable
    {
        start();
        // Called after start so that the outcome of the started task is what gets checked.
        assertSuccess();
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The keys cycle through 110, 34, 37, 113 and 108 by index mod 5; index 4 uses 108.
            int key = ((i % 5 == 0) ? 110 :
                    (i % 5 == 1) ? 34 :
                            (i % 5 == 2) ? 37 :
                                    (i % 5 == 3) ? 113 : 108);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}

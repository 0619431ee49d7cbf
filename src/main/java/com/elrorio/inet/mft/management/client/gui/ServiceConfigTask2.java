/*
 * Runs a datastore service test for the given descriptor as a long task with a localized title.
 * runTask starts the task and then calls assertSuccess, both inherited. Because runTask declares
 * Throwable, whatever they raise passes straight to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestDatastoreServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceConfigTask2 extends LongTaskBase {

    /**
     * Resource key for the task title, looked up through StringResource in the constructor.
     */
    private static final String titleKey = xorDecode(toXorChars(""));

    public ServiceConfigTask2(EventContext context, ServiceDescriptor serviceDescriptor) {
        super(context, new StringResource(context, titleKey).toString(), new TestDatastoreServiceTask(context, serviceDescriptor));
    }

    public void runTask() throws Throwable {
        start();
        // Must follow start, so that the check sees the outcome of the task just run.
        assertSuccess();
    }

    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 64;
        }
        return stringChars;
    }

    /**
     * Each char is XORed in place by position modulo 5; index 0 and every fifth index after it use
     * key 6.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 6;
                    break;
                case 1:
                    chars[index] ^= 95;
                    break;
                case 2:
                    chars[index] ^= 35;
                    break;
                case 3:
                    chars[index] ^= 122;
                    break;
                default:
                    chars[index] ^= 64;
                    break;
            }
        }
        return new String(chars).intern();
    }
}

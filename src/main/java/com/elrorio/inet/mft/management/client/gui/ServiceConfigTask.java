/*
 * Runs a SetTransportServicesRequest for a named target, with its services and configurations, as
 * a long task whose display name is looked up through StringResource. runAndCheck starts the task
 * and then asserts success, so a failure reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetTransportServicesRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceConfigTask extends LongTaskBase {

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ServiceConfigTask(EventContext context, String name, ServiceDescriptor[] services, Configuration[] configs) {
        super(context, new StringResource(context, nameKey).toString(), new SetTransportServicesRequest(context, name, services, configs));
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }
    
    /**
     * Resolved once at class initialization and shared as the resource key for every instance.
     */
    private static final String nameKey = decodeString(toXorChars("")); 
    
    private static char[] toXorChars(String from) {
        char[] result = from.toCharArray();
        // Only single-character input is altered, by XOR with '8'; longer input passes through
        // unchanged.
        if (result.length == 1) {
            result[0] ^= '8';
        }
        return result;
    }
    
    private static String decodeString(char[] encoded) {
        // Each char is XORed with key[i % 5], so positions 0 and 5 use the same key char; the
        // result is interned.
        char[] key = {'\u0015', '-', '+', '!', '8'};
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (char) (encoded[i] ^ key[i % key.length]);
        }
        return new String(encoded).intern();        
    }
}

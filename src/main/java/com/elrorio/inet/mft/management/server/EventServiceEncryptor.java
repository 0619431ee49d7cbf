/*
 * Converts event service descriptors between request and response form by transforming one named
 * action parameter. For each trigger and each of its action contexts, convertRequest encrypts that
 * parameter's value with the domain store's crypter. convertResponse decrypts it. Both work on a
 * descriptor built by the copy constructor and return that copy. Contexts without the parameter
 * are left as they are.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;

class EventServiceEncryptor implements ServiceDescriptorMapper {

    /**
     * Name of the single action parameter whose value is encrypted or decrypted.
     */
    private static final String parameterName = decode(prepare(""));

    public ServiceDescriptor convertRequest(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException if the descriptor is not an EventServiceDescriptor.
        EventServiceDescriptor eventServiceDescriptor = new EventServiceDescriptor((EventServiceDescriptor)serviceDescriptor);
        for (Trigger trigger : eventServiceDescriptor.getTriggers()) {
            for (ActionContext actionContext : trigger.getContexts()) {
                String value = actionContext.getParameter(parameterName);
                // A missing parameter is skipped rather than set, so absent values stay absent
                // after conversion.
                if (value != null) {
                    actionContext.setParameter(parameterName, DomainDescriptorStore.getCrypter().encrypt(value));
                }
            }
        }
        return eventServiceDescriptor;
    }

    /**
     * The inverse of convertRequest: a value encrypted on the way in is decrypted here on the way
     * out.
     */
    public ServiceDescriptor convertResponse(ServiceDescriptor serviceDescriptor) {
        EventServiceDescriptor eventServiceDescriptor = new EventServiceDescriptor((EventServiceDescriptor)serviceDescriptor);
        for (Trigger trigger : eventServiceDescriptor.getTriggers()) {
            for (ActionContext actionContext : trigger.getContexts()) {
                String value = actionContext.getParameter(parameterName);
                if (value != null) {
                    actionContext.setParameter(parameterName, DomainDescriptorStore.getCrypter().decrypt(value));
                }
            }
        }
        return eventServiceDescriptor;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array gets this extra XOR before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 6 gives 6 % 5 = 1, so key
            // 122.
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

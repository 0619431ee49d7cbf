/*
 * Decides by exact class identity whether an incoming class is the one this factory serves, and
 * builds a FileUploadStartedTrigger for a Domain. The compared class comes from a name decoded at
 * class initialization and is loaded on first use. The loaded class is cached in a static field
 * shared across instances, and EventHandlerBase drives both hooks.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ProxyWorkflowFactory extends EventHandlerBase {

    /**
     * Lazily resolved comparison target, shared by all instances of this factory.
     */
    static Class expectedClass;
    /**
     * Decoded once when the class initializes, then passed to loadClass on first use.
     */
    private static final String className = decodeString(decodeChars(""));

    public ProxyWorkflowFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isHandledClass(Class actualClass) {
        // The first call loads the class; if that fails, NoClassDefFoundError propagates out of
        // this check.
        return actualClass == (expectedClass == null ? (expectedClass = loadClass(className)) : expectedClass);
    }

    protected AbstractTrigger createAction(Domain domain) {
        // Each call returns a separate trigger instance tied to the supplied domain.
        return new FileUploadStartedTrigger(domain);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, preserving the cause.
     */
    static Class loadClass(final String p0) {
        try {
            return Class.forName(p0);
        } catch (ClassNotFoundException p1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(p1);
        }
    }

    private static char[] decodeChars(final String p0) {
        final char[] charArray = p0.toCharArray();
        // Pre-XOR with 76 for one-char input only, matching decodeString's default key.
        if (charArray.length == 1) {
            charArray[0] ^= 'L';
        }
        return charArray;
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // Index 2 gives 2 % 5 = 2 and key 64; index 12 uses the same key.
            switch (i % 5) {
                case 0: {
                    n = 51;
                    break;
                }
                case 1: {
                    n = 40;
                    break;
                }
                case 2: {
                    n = 64;
                    break;
                }
                case 3: {
                    n = 82;
                    break;
                }
                default: {
                    n = 76;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // The result is interned, so the returned String is the pooled copy.
        return new String(array).intern();
    }
}

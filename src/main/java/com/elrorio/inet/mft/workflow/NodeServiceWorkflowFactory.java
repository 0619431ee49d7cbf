/*
 * A factory in the EventHandlerBase scheme. isHandledClass reports whether an incoming class is
 * exactly one class resolved by name, and createAction builds a DirectoryCreateTrigger for a given
 * Domain. The expected Class is resolved on first comparison and cached in a static field shared
 * by all instances. How the two hooks are sequenced is decided by EventHandlerBase.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class NodeServiceWorkflowFactory extends EventHandlerBase {

    /**
     * Cached target of the identity comparison; filled on the first isHandledClass call.
     */
    static Class expectedClass;
    /**
     * Decoded once at class initialization and used only when expectedClass is still null.
     */
    private static final String className = decodeString(decodeChars(""));

    public NodeServiceWorkflowFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isHandledClass(Class actualClass) {
        // Compares with ==, so a subclass of the expected class, or the same class loaded by
        // another class loader, does not match.
        return actualClass == (expectedClass == null ? (expectedClass = loadClass(className)) : expectedClass);
    }

    protected AbstractTrigger createAction(Domain domain) {
        // Returns a new trigger on every call; nothing here caches or reuses triggers.
        return new DirectoryCreateTrigger(domain);
    }

    /**
     * Gives unchecked NoClassDefFoundError semantics to a missing class, chaining the
     * ClassNotFoundException as the cause.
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
        // The extra XOR with 90 touches only one-char arrays and equals decodeString's slot-4 key.
        if (charArray.length == 1) {
            charArray[0] ^= 'Z';
        }
        return charArray;
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // For example, index 5 gives 5 % 5 = 0, so it uses key 4 again, the same key as index
            // 0.
            switch (i % 5) {
                case 0: {
                    n = 4;
                    break;
                }
                case 1: {
                    n = 61;
                    break;
                }
                case 2: {
                    n = 102;
                    break;
                }
                case 3: {
                    n = 112;
                    break;
                }
                default: {
                    n = 90;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // Interned result, shared with any equal String in the pool.
        return new String(array).intern();
    }
}

/*
 * Matches incoming event classes against one class resolved by name and produces a
 * DirectoryChangeTrigger for a Domain when asked. isHandledClass and createAction are hooks of
 * EventHandlerBase, which decides when they run. The expected class is loaded lazily and kept in a
 * static field shared by every instance of this factory.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class NodeWorkflowFactory extends EventHandlerBase {

    /**
     * Stays null until the first isHandledClass call resolves it.
     */
    static Class expectedClass;
    /**
     * Computed during static initialization; it is read only when expectedClass needs loading.
     */
    private static final String className = decodeString(decodeChars(""));

    public NodeWorkflowFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isHandledClass(Class actualClass) {
        // Uses identity, not isAssignableFrom, so only the exact class matches.
        return actualClass == (expectedClass == null ? (expectedClass = loadClass(className)) : expectedClass);
    }

    protected AbstractTrigger createAction(Domain domain) {
        // Creates a fresh trigger for each call, bound to the given domain.
        return new DirectoryChangeTrigger(domain);
    }

    /**
     * A missing class becomes NoClassDefFoundError carrying the ClassNotFoundException as its
     * cause, so the first isHandledClass call fails rather than returning false.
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
        // A single char is pre-XORed with 19, the same value used for slot 4 in decodeString.
        if (charArray.length == 1) {
            charArray[0] ^= '\u0013';
        }
        return charArray;
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // Index 4 gives 4 % 5 = 4, so it takes the default key 19; index 9 does too.
            switch (i % 5) {
                case 0: {
                    n = 100;
                    break;
                }
                case 1: {
                    n = 52;
                    break;
                }
                case 2: {
                    n = 76;
                    break;
                }
                case 3: {
                    n = 14;
                    break;
                }
                default: {
                    n = 19;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // Returns the interned instance of the decoded text.
        return new String(array).intern();
    }
}

/*
 * Relays directory-monitor update events from a Domain into AbstractTrigger's firing path. The
 * constructor registers this object with the domain under an event class resolved by name,
 * handleUpdated hands each received event to fireEvent, and destroy removes that same
 * registration. The resolved Class is cached in a static field that all instances share.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.UpdatedHandler;
import com.elrorio.util.event.Event;

public class DirectoryMonitorUpdatedListener extends AbstractTrigger implements UpdatedHandler {

    /**
     * Lazily filled cache of the bound event class. Both the constructor and destroy read it, so
     * bind and unbind use the identical Class object once it is set.
     */
    static Class eventClass;
    /**
     * Computed once during class initialization by passing the keyed char array through
     * decryptString, and then passed to loadClass.
     */
    private static final String className = decryptString(toCharArrayKeyed(""));

    public DirectoryMonitorUpdatedListener(Domain domain) {
        super(domain);
        // The first construction resolves and caches the class. An unresolvable name makes the
        // constructor throw NoClassDefFoundError before anything is bound.
        this.domain.bind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    @Override
    public void destroy() {
        this.domain.unbind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    public void handleUpdated(final DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent) {
        this.fireEvent((Event) directoryMonitorUpdatedEvent);
    }

    /**
     * Wraps the checked ClassNotFoundException as the cause of an unchecked NoClassDefFoundError,
     * so it can be called inside ternaries and static initializers without a try block.
     */
    static Class loadClass(final String p0) {
        try {
            return Class.forName(p0);
        } catch (ClassNotFoundException p1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(p1);
        }
    }

    private static char[] toCharArrayKeyed(final String s) {
        final char[] charArray = s.toCharArray();
        // Only a one-char array gets this extra XOR with 62, the same value as key slot 4 below.
        // Empty and longer arrays pass through unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= '>';
        }
        return charArray;
    }

    // XORs each char with a key chosen by its position
    private static String decryptString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // Keys repeat every five positions; index 7 gives 7 % 5 = 2, so that char is XORed
            // with 93. The array is overwritten in place.
            switch (i % 5) {
                case 0: {
                    n = 61;
                    break;
                }
                case 1: {
                    n = 42;
                    break;
                }
                case 2: {
                    n = 93;
                    break;
                }
                case 3: {
                    n = 123;
                    break;
                }
                default: {
                    n = 62;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // Interning hands back the canonical String instance for this text.
        return new String(array).intern();
    }
}

/*
 * Forwards reverse-proxy-deleted events from a Domain into AbstractTrigger's fireEvent, listening
 * under three event classes at once. The constructor binds this handler to each of three classes
 * resolved from the classNames array, and destroy unbinds all three in the same order. The three
 * resolved classes are cached in static fields shared by all instances. The constructor also reads
 * and may flip the static flag EventHandlerBase.eventClassMatch based on the static Event.counter,
 * which ReverseProxyUpdatedListener increments. This means the order of constructing these
 * listeners affects that shared state.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent$Handler;
import com.elrorio.util.event.Event;

public class ReverseProxyDeletedListener extends AbstractTrigger implements ReverseProxyDeletedEvent$Handler {

    /**
     * Each of the three caches is paired with a fixed index into classNames: first with 1, second
     * with 2, third with 0. destroy depends on the same pairing.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    /**
     * All three names are decoded at class initialization, in array order 0, 1, 2.
     */
    private static final String[] classNames = { decryptString(toCharArrayKeyed("")), decryptString(toCharArrayKeyed("")), decryptString(toCharArrayKeyed("")) };

    public ReverseProxyDeletedListener(Domain domain) {
        super(domain);
        // Reads the flag before any binding happens; this saved value is what gets negated below.
        final boolean eventClassMatch = EventHandlerBase.eventClassMatch;
        // Binding order is first, second, third. A failure loading any class stops the
        // constructor, and the bindings already made stay in place.
        this.domain.bind(firstEventClass == null ? (firstEventClass = loadClass(classNames[1])) : firstEventClass, this);
        this.domain.bind(secondEventClass == null ? (secondEventClass = loadClass(classNames[2])) : secondEventClass, this);
        this.domain.bind(thirdEventClass == null ? (thirdEventClass = loadClass(classNames[0])) : thirdEventClass, this);
        // The flag is written only when Event.counter is non-zero. In that case it becomes the
        // negation of the value read at the start. For example, a saved value of false with
        // counter 3 sets the flag to true.
        if (Event.counter != 0) {
            EventHandlerBase.eventClassMatch = !eventClassMatch;
        }
    }

    @Override
    public void destroy() {
        // Uses the same index-to-field pairing as the constructor, so each unbind matches its
        // bind.
        this.domain.unbind(firstEventClass == null ? (firstEventClass = loadClass(classNames[1])) : firstEventClass, this);
        this.domain.unbind(secondEventClass == null ? (secondEventClass = loadClass(classNames[2])) : secondEventClass, this);
        this.domain.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(classNames[0])) : thirdEventClass, this);
    }

    public void handle(final ReverseProxyDeletedEvent reverseProxyDeletedEvent) {
        this.fireEvent(reverseProxyDeletedEvent);
    }

    /**
     * Missing classes surface as NoClassDefFoundError, with the ClassNotFoundException as the
     * cause.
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
        // One-char arrays alone are pre-XORed with 115, the same value as decryptString's slot-4
        // key.
        if (charArray.length == 1) {
            charArray[0] ^= 's';
        }
        return charArray;
    }

    // XORs each char with a key chosen by its position
    private static String decryptString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // Index 3 gives 3 % 5 = 3 and key 124; index 13 uses the same key.
            switch (i % 5) {
                case 0: {
                    n = 95;
                    break;
                }
                case 1: {
                    n = 46;
                    break;
                }
                case 2: {
                    n = 102;
                    break;
                }
                case 3: {
                    n = 124;
                    break;
                }
                default: {
                    n = 115;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // Each decoded name is interned before it is stored in classNames.
        return new String(array).intern();
    }
}

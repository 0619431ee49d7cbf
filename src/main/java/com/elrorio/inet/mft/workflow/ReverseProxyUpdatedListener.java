/*
 * Forwards reverse-proxy-updated events from a Domain into AbstractTrigger's fireEvent, listening
 * under three event classes resolved by name. The constructor binds this handler to all three
 * classes, handle forwards each event, and destroy unbinds the same three in the same order. The
 * classes are cached in static fields shared across instances. The constructor increments the
 * static Event.counter when the static EventHandlerBase.eventClassMatch flag is set.
 * ReverseProxyDeletedListener reads that counter when deciding whether to flip the flag.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent$Handler;
import com.elrorio.util.event.Event;

public class ReverseProxyUpdatedListener extends AbstractTrigger implements ReverseProxyUpdatedEvent$Handler {

    /**
     * The three caches map to classNames indexes 2, 0 and 1 respectively; destroy must keep this
     * mapping.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    /**
     * Decoded once at class initialization; the array order differs from the order in which the
     * fields are filled.
     */
    private static final String[] classNames = { decryptString(toCharArrayKeyed("")), decryptString(toCharArrayKeyed("")), decryptString(toCharArrayKeyed("")) };

    public ReverseProxyUpdatedListener(Domain domain) {
        super(domain);
        // Captured before binding, so the increment below depends on the flag's value at entry.
        final boolean eventClassMatch = EventHandlerBase.eventClassMatch;
        // Unlike the plain lazy ternary, this form writes the field on every call: it stores the
        // loaded class when the field is null, and otherwise writes the field back unchanged.
        this.domain.bind(ReverseProxyUpdatedListener.firstEventClass = ((ReverseProxyUpdatedListener.firstEventClass == null) ? loadClass(ReverseProxyUpdatedListener.classNames[2]) : ReverseProxyUpdatedListener.firstEventClass), this);
        // The second field is filled from classNames[0].
        this.domain.bind(ReverseProxyUpdatedListener.secondEventClass = ((ReverseProxyUpdatedListener.secondEventClass == null) ? loadClass(ReverseProxyUpdatedListener.classNames[0]) : ReverseProxyUpdatedListener.secondEventClass), this);
        // The third field is filled from classNames[1].
        this.domain.bind(ReverseProxyUpdatedListener.thirdEventClass = ((ReverseProxyUpdatedListener.thirdEventClass == null) ? loadClass(ReverseProxyUpdatedListener.classNames[1]) : ReverseProxyUpdatedListener.thirdEventClass), this);
        // Only a true flag at entry increments the counter. Each such construction adds one, so
        // two instances created while the flag is true raise it by 2.
        if (eventClassMatch) {
            Event.counter++;
        }
    }

    @Override
    public void destroy() {
        // Unbinds in the same order and with the same index mapping as the constructor, so each
        // registration is removed with the class it was bound under.
        this.domain.unbind(ReverseProxyUpdatedListener.firstEventClass = ((ReverseProxyUpdatedListener.firstEventClass == null) ? loadClass(ReverseProxyUpdatedListener.classNames[2]) : ReverseProxyUpdatedListener.firstEventClass), this);
        this.domain.unbind(ReverseProxyUpdatedListener.secondEventClass = ((ReverseProxyUpdatedListener.secondEventClass == null) ? loadClass(ReverseProxyUpdatedListener.classNames[0]) : ReverseProxyUpdatedListener.secondEventClass), this);
        this.domain.unbind(ReverseProxyUpdatedListener.thirdEventClass = ((ReverseProxyUpdatedListener.thirdEventClass == null) ? loadClass(ReverseProxyUpdatedListener.classNames[1]) : ReverseProxyUpdatedListener.thirdEventClass), this);
    }

    public void handle(final ReverseProxyUpdatedEvent reverseProxyUpdatedEvent) {
        this.fireEvent(reverseProxyUpdatedEvent);
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toCharArrayKeyed(final String s) {
        final char[] charArray = s.toCharArray();
        // Only single-char input is pre-XORed, with 115, which matches decryptString's default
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
            // Positions 1 and 4 both use key 115, so index 6 (6 % 5 = 1) and index 9 (9 % 5 = 4)
            // share that key.
            switch (i % 5) {
                case 0: {
                    n = 111;
                    break;
                }
                case 1: {
                    n = 115;
                    break;
                }
                case 2: {
                    n = 75;
                    break;
                }
                case 3: {
                    n = 41;
                    break;
                }
                default: {
                    n = 115;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // The interned result is what classNames stores.
        return new String(array).intern();
    }
}

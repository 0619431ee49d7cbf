/*
 * Connects failover synchronization notifications from a Domain to the AbstractTrigger firing
 * path. The constructor binds the listener on the domain to the event class named by eventName.
 * onFailoverSynchronization passes each event to fireEvent, and destroy removes the binding made
 * at construction.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationHandler;
import com.elrorio.util.event.Event;

public class FailoverSynchronizationListener extends AbstractTrigger
implements FailoverSynchronizationHandler {

    /**
     * Loaded on first use and shared by the constructor and destroy, so both act on the same
     * class.
     */
    static Class failoverEventClass;
    private static final String eventName = decodeString(xorKeyChars(""));

    public FailoverSynchronizationListener(Domain domain) {
        super(domain);
        // Binding happens after super(domain) because it uses the domain field set there.
        this.domain.bind(failoverEventClass == null ? (failoverEventClass = FailoverSynchronizationListener.loadClass(eventName)) :
                    failoverEventClass, this);
    }

    public void destroy() {
        // Unbinds this exact instance.
        domain.unbind(failoverEventClass == null ? (failoverEventClass = FailoverSynchronizationListener.loadClass(eventName)) :
                      failoverEventClass, this);
    }

    public void onFailoverSynchronization(FailoverSynchronizationEvent event) {
        // The cast needs the handler's event object to also be an Event, otherwise a
        // ClassCastException is thrown.
        fireEvent((Event) event);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached.
     */
    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XOR in place with masks 61, 50, 119, 86 and 117 by index modulo 5, then intern.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 61;
                    break;
                }
                case 1: {
                    mask = 50;
                    break;
                }
                case 2: {
                    mask = 119;
                    break;
                }
                case 3: {
                    mask = 86;
                    break;
                }
                default: {
                    mask = 117;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-char input is XORed, with 0x75.
     */
    private static char[] xorKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x75);
        }
        return chars;
    }

}

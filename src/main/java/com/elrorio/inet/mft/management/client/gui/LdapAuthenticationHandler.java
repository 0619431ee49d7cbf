/*
 * Contributes LDAP authentication panels to the management client through two event kinds. The
 * constructor binds the handler to two event classes resolved by name from a static key table.
 * handleServiceEvent sets an editing panel when the event's descriptor is an LDAP authentication
 * descriptor. handle adds a new panel when a descriptor event's type equals a third class, which
 * is resolved by name on first use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LdapAuthenticationHandler implements ServiceEventHandler2, TransferEventHandler {

    private final EventContext eventContext;

    /**
     * Class objects cached after the first loadClass call and shared by all instances. The lazy
     * null checks are not synchronized.
     */
    static Class authenticationEventClass;
    static Class serviceEventClass;
    static Class sessionEventClass;

    public static boolean enabled;

    private static final String[] keys = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public LdapAuthenticationHandler(EventContext context) {
        Assert.notNull(context);
        eventContext = context;
        // Registers this instance for both event kinds at construction, so creating it is enough
        // to start receiving events.
        eventContext.bind(authenticationEventClass == null ? (authenticationEventClass = loadClass(keys[1])) : authenticationEventClass, this);
        eventContext.bind(serviceEventClass == null ? (serviceEventClass = loadClass(keys[2])) : serviceEventClass, this);
    }

    public void handleServiceEvent(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor types leave the event's panel as it was.
        if (descriptor instanceof LDAPAuthenticationServiceDescriptor) {
            event.setPanel(new LdapAuthenticationPanel(
                eventContext, event.getName(), (LDAPAuthenticationServiceDescriptor) descriptor
            ));
        }
    }

    public void handle(DescriptorEvent event) {
        Class class1 = event.getType();
        // The class is resolved only when the first descriptor event arrives. It is then compared
        // by equals against the event's type.
        if ((sessionEventClass == null ? (sessionEventClass = loadClass(keys[0])) : sessionEventClass).equals(class1)) {
            event.addHandler(new LdapAuthenticationPanel(eventContext, event.getName()));
        }
    }

    /**
     * Converts ClassNotFoundException into an unchecked NoClassDefFoundError carrying it as the
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException localClassNotFoundException1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException1);
        }
    }

    /**
     * Only a one-character input is XORed, with 'm'.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'm';
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decodeString(char[] buffer)
    {
        // The keys by position modulo 5 are 37, 108, 53, 58, 109. Position 10 wraps back to 37.
        for (int i = 0, n = buffer.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 109;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }
}

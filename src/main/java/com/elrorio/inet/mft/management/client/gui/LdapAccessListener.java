/*
 * Listener that supplies LDAP authentication editors. On construction it binds itself to two event
 * classes loaded by name. For a service event carrying an LDAP access descriptor, it sets an
 * AuthenticationAction panel on the event. For a descriptor event whose type equals a third class
 * loaded by name, it adds an AuthenticationAction handler. Each class is cached in its own static
 * field after its first lookup, and a missing class shows up as NoClassDefFoundError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LdapAccessListener implements ServiceEventHandler2, TransferEventHandler {
    private final EventContext eventContext;
    static Class descriptorEventClass;
    static Class localEventClass;
    static Class classEventClass;

    /**
     * Indexes 2 and 1 are bound in the constructor, and index 0 is compared against descriptor
     * event types in handle.
     */
    private static final String[] classNames = new String[]{decode(unmask("")), decode(unmask("")), decode(unmask(""))}; //NON-NLS

    public LdapAccessListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // The classNames[2] class is bound first and classNames[1] second. Each cache is filled
        // only on the first construction.
        this.eventContext.bind(descriptorEventClass == null ? (descriptorEventClass = classForName(classNames[2])) : descriptorEventClass, this);
        this.eventContext.bind(localEventClass == null ? (localEventClass = classForName(classNames[1])) : localEventClass, this);
    }

    public void handleServiceEvent(ServiceEvent2 evt) {
        ServiceDescriptor descriptor = evt.getDescriptor();
        // instanceof is false for null and for other descriptor types, so those events pass
        // through unchanged.
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            evt.setPanel(new AuthenticationAction(eventContext, evt.getName(), (LDAPAccessAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(DescriptorEvent event) {
        Class type = event.getType();
        // Loaded on the first handle call rather than in the constructor.
        Class cls = classEventClass == null ? (classEventClass = classForName(classNames[0])) : classEventClass;
        // Requires an exact class match, so subclasses of that type get no handler, and a null
        // type simply fails the comparison.
        if (cls.equals(type)) {
            // This form builds the action from the event name alone, without a descriptor.
            event.addHandler(new AuthenticationAction(eventContext, event.getName()));
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Wraps the checked exception in an Error and keeps it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

/*
 * Hooks DbAuthenticationPanel instances into the event context for two kinds of events. The
 * constructor binds this object for two event classes loaded by name, which are cached in static
 * fields shared by every instance. handleServiceEvent sets a panel on a service event only when it
 * carries a DBAuthenticationServiceDescriptor. handle adds a panel as a handler only when a
 * descriptor event's type equals a third class, also loaded by name on first use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbAuthServiceBinder implements ServiceEventHandler2, TransferEventHandler {

    private final EventContext eventContext;

    /**
     * Class objects filled from encodedNames on first use and then reused for the life of the
     * class.
     */
    static Class serviceEventClass;
    static Class sessionEventClass;
    static Class emptyServiceClass;

    /**
     * Class names for loadClass: index 0 is the type compared in handle, index 1 the second bound
     * event class and index 2 the first.
     */
    private final static String[] encodedNames = {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    public DbAuthServiceBinder(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Binding happens in the constructor, so an instance receives both event kinds as soon as
        // it is built.
        this.eventContext.bind(serviceEventClass == null ? (serviceEventClass = loadClass(encodedNames[2])) : serviceEventClass, this);
        this.eventContext.bind(sessionEventClass == null ? (sessionEventClass = loadClass(encodedNames[1])) : sessionEventClass, this);
    }

    public void handleServiceEvent(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor types are ignored and the event's panel is not touched here.
        if (descriptor instanceof DBAuthenticationServiceDescriptor) {
            DbAuthenticationPanel panel = new DbAuthenticationPanel(
                    eventContext, 
                    event.getName(),
                    (DBAuthenticationServiceDescriptor)descriptor);
            event.setPanel(panel);
        }
    }

    public void handle(DescriptorEvent event) {
        Class type = event.getType();
        // Class.equals matches only that exact class, so subclasses of it do not get a panel.
        if ((emptyServiceClass == null ? emptyServiceClass = loadClass(encodedNames[0]) : emptyServiceClass).equals(type)) {
            DbAuthenticationPanel panel = new DbAuthenticationPanel(eventContext, event.getName());
            event.addHandler(panel);
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the ClassNotFoundException as its
     * cause, so callers handle no checked exception and the failure surfaces as an Error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    /**
     * Changes the input only when it is one character long, XORing that character with 29.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 29);
        return chars;
    }

    /**
     * Each char is XORed in place with a key taken from a five-entry cycle by index modulo 5; the
     * built String is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 89; break;
                case 1: key = 44; break;
                case 2: key = 35; break;
                case 3: key = 73; break;
                default: key = 29; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}

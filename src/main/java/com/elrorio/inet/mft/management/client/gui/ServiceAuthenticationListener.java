/*
 * Registers itself on the context for two event types when constructed, then supplies
 * AccountAuthenticationPanel instances. handleServiceEvent sets a panel built from an
 * AccountAuthenticationServiceDescriptor. handle adds a blank panel when a DescriptorEvent's type
 * equals a third class. The three class names are held in strings and resolved lazily into static
 * Class fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceAuthenticationListener implements ServiceEventHandler2, TransferEventHandler
{
    private final EventContext context;

    static Class authenticationClass;
    static Class accountClass;
    static Class serviceClass;
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),};

    public ServiceAuthenticationListener(EventContext contextA)
    {
        super();

        {
            Assert.notNull(contextA);
            context = contextA;
        }

        // Binding in the constructor means creating the listener is enough to subscribe it. Each
        // Class is resolved once and then cached.
        context.bind(authenticationClass == null ? (authenticationClass = classFor(strings[2])) : authenticationClass, this);
        context.bind(accountClass == null ? (accountClass = classFor(strings[1])) : accountClass, this);
    }

    //
    // ServiceEventHandler2
    //


    public void handleServiceEvent(ServiceEvent2 eventA)
    {
        ServiceDescriptor serviceA = eventA.getDescriptor();

        // Other descriptor types are ignored, and the event's panel is left as it was.
        if (serviceA instanceof AccountAuthenticationServiceDescriptor)
        {
            eventA.setPanel(new AccountAuthenticationPanel((AccountAuthenticationServiceDescriptor) serviceA));
        }
    }

    //
    // TransferEventHandler
    //


    public void handle(DescriptorEvent eventA)
    {
        Class typeA = eventA.getType();

        // Exact Class equality is used, so subclasses of that type do not match.
        if ((serviceClass == null ? (serviceClass = classFor(strings[0])) : serviceClass).equals(typeA))
        {
            eventA.addHandler(new AccountAuthenticationPanel());
        }
    }


    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause.
     */
    static Class classFor(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
        chars[0] = (char) (35 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 84 : i % 5 == 1 ? 73 : i % 5 == 2 ? 14 : i % 5 == 3 ? 55 : 35));

        return new String(chars).intern();
    }
}

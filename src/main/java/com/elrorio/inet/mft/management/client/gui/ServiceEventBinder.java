/*
 * Binds one handler in an EventContext to two event classes named in encodedNames, and reacts by
 * attaching CustomAuthenticationPanel instances. A service event gets a panel only when its
 * descriptor is a CustomAuthenticationServiceDescriptor. A descriptor event gets one only when its
 * type equals the third named class. The three classes are loaded by name when first needed and
 * cached in static fields shared across instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceEventBinder implements ServiceEventHandler2, TransferEventHandler
{
    private final EventContext context;

    private static final String[] encodedNames = {
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars(""))};

    public ServiceEventBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding happens in the constructor, so the instance receives events as soon as it
        // exists. Each class is loaded once and then reused from its static field.
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(encodedNames[0])) : serviceEventClass, this);
        this.context.bind(authEventClass == null ? (authEventClass = loadClass(encodedNames[1])) : authEventClass, this);
    }

    public void handleServiceEvent(ServiceEvent2 service)
    {
        ServiceDescriptor descriptor = service.getDescriptor();
        // Other descriptor kinds get no panel.
        if (descriptor instanceof CustomAuthenticationServiceDescriptor)
        {
            service.setPanel(new CustomAuthenticationPanel(context, service.getName(), (CustomAuthenticationServiceDescriptor) descriptor));
        }
    }

    static Class serviceEventClass;
    static Class authEventClass;
    static Class sessionEventClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // The lookup failure becomes the cause of an unchecked NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    public void handle(DescriptorEvent transferEvent)
    {
        Class type = transferEvent.getType();
        // Comparing Class objects with equals matches only that exact class, not its subclasses.
        if ((sessionEventClass == null ? (sessionEventClass = loadClass(encodedNames[2])) : sessionEventClass).equals(type))
        {
            transferEvent.addHandler(new CustomAuthenticationPanel(context, transferEvent.getName()));
        }
    }

    // Decodes the obfuscated string constants of this class
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x59;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with one of five keys chosen by its index mod 5, then interned.
            chars[i] ^= (char) (i % 5 == 0 ? 58 : (i % 5 == 1 ? 35 : (i % 5 == 2 ? 115 : (i % 5 == 3 ? 15 : 89))));
        }
        return new String(chars).intern();
    }
}

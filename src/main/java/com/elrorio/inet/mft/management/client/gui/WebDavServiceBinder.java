/*
 * Binds itself to an event context so that WebDAV service descriptors get their own panel and
 * info. On service events it attaches a WebDavServicePanel or a WebDavServiceInfo when the
 * descriptor is a WebDavServiceDescriptor. On descriptor events it adds a WebDavServicePanel with
 * no descriptor when the event type equals a class loaded by name. Event classes are resolved by
 * name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebDavServiceBinder implements ServiceEventHandler2, ServiceConfigListener, TransferEventHandler {

    private final EventContext context;

    public WebDavServiceBinder(EventContext context) {

        Assert.notNull(context);

        this.context = context;

        // Each class is loaded on first use and kept in a static field, so later instances bind
        // without loading it again. classNames[0] to [2] name the three classes bound here.
        context.bind(firstEventClass == null ? firstEventClass = loadClass(classNames[0]) : firstEventClass, this);
        context.bind(secondEventClass == null ? secondEventClass = loadClass(classNames[1]) : secondEventClass, this);
        context.bind(thirdEventClass == null ? thirdEventClass = loadClass(classNames[2]) : thirdEventClass, this);
    }

    @Override
    public void handleServiceEvent(ServiceEvent2 event) {

        ServiceDescriptor serviceDescriptor = event.getDescriptor();

        // Descriptors of other types are left untouched for other handlers.
        if (serviceDescriptor instanceof WebDavServiceDescriptor) {
            event.setPanel(new WebDavServicePanel(context, (WebDavServiceDescriptor) serviceDescriptor));
        }
    }

    @Override
    public void handle(ServiceEvent event) {

        ServiceDescriptor serviceDescriptor = event.getDescriptor();

        if (serviceDescriptor instanceof WebDavServiceDescriptor) {
            event.setInfo(new WebDavServiceInfo(context, (WebDavServiceDescriptor) serviceDescriptor));
        }
    }

    @Override
    public void handle(DescriptorEvent event) {

        Class eventClass = event.getType();

        // classNames[3] is loaded and cached the same way. Class.equals matches only that exact
        // class, not its subclasses.
        if ((targetClass == null ? targetClass = loadClass(classNames[3]) : targetClass).equals(eventClass)) {
            // This panel is built without a descriptor, unlike the one created in
            // handleServiceEvent.
            event.addHandler(new WebDavServicePanel(context));
        }
    }

    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class targetClass;
    public static int counter;
    private final static String[] classNames;

    static {
        classNames = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String name) {
        // A class that cannot be found surfaces as an unchecked NoClassDefFoundError with the
        // ClassNotFoundException as its cause, so callers need no try block.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1)
            c[0] ^= 55;
        return c;
    }

    // Decodes an encoded string constant with a repeating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 56 : i % 5 == 1 ? 84 : i % 5 == 2 ? 105 : i % 5 == 3 ? 23 : 55));
        }
        return new String(chars).intern();
    }
}

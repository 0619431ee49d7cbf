/*
 * Binds itself on the given event context for two event classes loaded by name at runtime, then
 * supplies DB store service panels. handleServiceEvent sets a DbStoreServicePanel on the event
 * only when the descriptor is a DBStoreServiceDescriptor. handle adds a new panel as a handler
 * when the event's type equals a third class loaded by name. The three Class references are cached
 * in static fields the first time each is needed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbStoreServiceHandler implements ServiceEventHandler2, TransferEventHandler {

    /**
     * Class names for Class.forName: label 0 is the type that handle compares against, and labels
     * 1 and 2 are the event classes bound in the constructor.
     */
    private static final String[] labels = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
    };

    private final EventContext eventContext;

    /**
     * A null context is rejected before binding. Registration happens here, so constructing the
     * handler is enough to make it receive both event kinds.
     */
    public DbStoreServiceHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(
                serviceEventClass == null ? (serviceEventClass = loadClass(labels[1])) : serviceEventClass, this);
        this.eventContext.bind(
                serviceStoreEventClass == null ? (serviceStoreEventClass = loadClass(labels[2])) : serviceStoreEventClass, this);
    }

    public void handleServiceEvent(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof DBStoreServiceDescriptor) {
            event.setPanel(new DbStoreServicePanel(eventContext, (DBStoreServiceDescriptor) descriptor));
        }
    }

    /**
     * Uses Class.equals, so an event whose type is a subclass of the loaded class gets no handler.
     */
    public void handle(DescriptorEvent event) {
        Class type = event.getType();

        if ((storeEventClass == null ? (storeEventClass = loadClass(labels[0])) : storeEventClass).equals(type)) {
            event.addHandler(new DbStoreServicePanel(eventContext));
        }
    }

    /**
     * Each field is filled lazily on first use and reused afterwards.
     */
    static Class serviceEventClass;
    static Class serviceStoreEventClass;
    static Class storeEventClass;

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
     * callers need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input gets one extra XOR before decoding; longer inputs are returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x3c;
        }
        return c;
    }

    // Decodes an XOR-encoded string constant.
    private static String xorToString(char[] chars) {
        // XORs each char in place with a key picked by index modulo 5, and interns the result.
        for (int i = 0, length = chars.length; i < length; i++) {
            int hashByte;
            switch (i % 5) {
                case 0:
                    hashByte = 0x5a;
                    break;
                case 1:
                    hashByte = 0x04;
                    break;
                case 2:
                    hashByte = 0x28;
                    break;
                case 3:
                    hashByte = 0x63;
                    break;
                default:
                    hashByte = 0x3c;
            }
            chars[i] = (char) (chars[i] ^ hashByte);
        }
        return new String(chars).intern();
    }
}

/*
 * Contributes file store editing panels to two kinds of events. The constructor binds the handler
 * under two class keys, so it receives events from then on. Service events carrying a
 * FileStoreServiceDescriptor get a FileStorePanel built around that descriptor. Descriptor events
 * whose type equals a lazily loaded class get an empty FileStorePanel added as a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileStoreEventHandler implements ServiceEventHandler2, TransferEventHandler {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final EventContext context;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public FileStoreEventHandler(EventContext eventContext) {
        Assert.notNull(eventContext);

        context = eventContext;
        // The class keys are resolved by name on first use and cached in static fields that all
        // instances share.
        context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(strings[0])) : serviceEventClass, this);
        context.bind(descriptorEventClass == null ? (descriptorEventClass = loadClass(strings[1])) : descriptorEventClass, this);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void handleServiceEvent(ServiceEvent2 e) {
        ServiceDescriptor descriptor = e.getDescriptor();
        // Other descriptor types leave the event's panel unset.
        if (descriptor instanceof FileStoreServiceDescriptor) {
            e.setPanel(new FileStorePanel(context, (FileStoreServiceDescriptor) descriptor));
        }
    }

    public void handle(DescriptorEvent e) {
        Class type = e.getType();
        // The class is loaded and cached on first call, then compared with equals, so only that
        // exact type matches and subclasses do not.
        if ((fileStoreType == null ? (fileStoreType = loadClass(strings[2])) : fileStoreType).equals(type)) {
            e.addHandler(new FileStorePanel(context));
        }
    }
    
    static Class serviceEventClass;
    static Class descriptorEventClass;
    static Class fileStoreType;
    
    public static boolean enabled;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass(String fullName) {
        try {
            return Class.forName(fullName);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }    
    
    private final static String strings[];
    
    static {
        String temp[] = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };
        strings = temp;
    }
    
    private static char[] toXorChars(String from) {
        char[] result = from.toCharArray();
        if (result.length == 1) {
            result[0] ^= '_';
        }
        return result;
    }
    
    private static String decodeString(char[] encoded) {
        char[] key = {'g', '\u0014', '`', '\u0010', '_'};
        
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (char) (encoded[i] ^ key[i % key.length]);
        }
        return new String(encoded).intern();        
    }
}

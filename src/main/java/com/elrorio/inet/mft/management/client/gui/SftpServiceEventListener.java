/*
 * Listener that adds SFTP support to the service editing events. The constructor binds this object
 * in the event context for three event classes, whose names are decoded when the class loads and
 * resolved lazily into static fields. For a service event carrying an SftpServiceDescriptor it
 * supplies an SftpServicePanel. For a descriptor event whose type is the SFTP descriptor class, it
 * adds a new panel as a handler. For the other service event it attaches an SftpServiceAdapter.
 * Both panel paths need at least one key-pair alias from KeyStoreOptions, and with none no panel
 * is offered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class SftpServiceEventListener implements ServiceEventHandler2, ServiceConfigListener, TransferEventHandler {

    private static final String eventTypeA;
    private static final String eventTypeB;

    private final EventContext context;
    /**
     * These Class fields are filled on first use by the null checks below and are shared by every
     * instance.
     */
    static Class fileEventClass;
    static Class serviceEventClass;
    static Class descriptorEventClass;
    static Class sftpDescriptorClass;
    private static final String[] encodedStrings;

    static {
        // Index 0 names the descriptor class compared in handle(DescriptorEvent); indices 1 to 3
        // name the event classes bound in the constructor.
        String[] strings = new String[4];

        eventTypeB = decodeString(encodeChars(""));
        eventTypeA = decodeString(encodeChars(""));

        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        strings[3] = decodeString(encodeChars(""));

        encodedStrings = strings;
    }

    public SftpServiceEventListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        // Each class is resolved only while its cached field is null; a name that fails to resolve
        // throws NoClassDefFoundError out of the constructor.
        this.context.bind(fileEventClass == null ? (fileEventClass = loadClass(encodedStrings[1])) : fileEventClass, this);
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(encodedStrings[3])) : serviceEventClass, this);
        this.context.bind(descriptorEventClass == null ? (descriptorEventClass = loadClass(encodedStrings[2])) : descriptorEventClass, this);

    }

    public void handleServiceEvent(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();

        try {
            if (descriptor instanceof SftpServiceDescriptor) {
                String[] serverAliases = this.getServerAliases();
                // With no aliases no panel is set, so this handler leaves the event for other
                // handlers to satisfy.
                if (serverAliases.length > 0) {
                    event.setPanel(new SftpServicePanel(this.context, serverAliases, (SftpServiceDescriptor)descriptor));
                }
            }
        } catch (Throwable e) {
            (new ErrorEvent(this.context, e, true)).fire();
        }

    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpServiceDescriptor) {
            // The adapter is attached regardless of key-store aliases, unlike the two panel paths.
            event.setInfo(new SftpServiceAdapter((SftpServiceDescriptor)descriptor));
        }

    }

    public void handle(DescriptorEvent event) {
        Class type = event.getType();

        try {
            // This is an exact Class equality test, so a subclass of the SFTP descriptor type does
            // not match.
            if ((sftpDescriptorClass == null ? (sftpDescriptorClass = loadClass(encodedStrings[0])):sftpDescriptorClass).equals(type)) {
                String[] serverAliases = this.getServerAliases();
                if (serverAliases.length > 0) {
                    event.addHandler(new SftpServicePanel(this.context, serverAliases));
                }
            }
        } catch (Throwable e) {
            (new ErrorEvent(this.context, e, true)).fire();
        }

    }

    private String[] getServerAliases() {
        try {
            // Any failure loading the key store is reported as an ErrorEvent and becomes an empty
            // array, which both callers treat as having no SFTP panel to offer.
            return KeyStoreOptions.load(this.context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            (new ErrorEvent(this.context, e, true)).fire();
            return new String[0];
        }
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // Wraps a missing class as a NoClassDefFoundError whose cause is the original
                // ClassNotFoundException.
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable t) {
            // rethrowUnchecked throws the Throwable itself, so the RuntimeException return value
            // is never produced; the throw keyword only gives this branch a valid ending.
            throw rethrowUnchecked(t);
        }
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // 'A' is 65, so a single character gets one extra XOR with 65.
            chars[0] ^= 'A';
        }

        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; ++i) {
            int key;
            // The key follows index mod 5 through 108, 70, 16, 11 and 65; index 7 falls on case 2
            // and uses 16.
            switch(i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 65;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable leaves unchanged even if
        // it is a checked exception.
        throw (T) thrown;
    }
}

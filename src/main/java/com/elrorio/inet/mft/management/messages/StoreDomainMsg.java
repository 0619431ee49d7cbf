/*
 * Manager message that carries a single domain descriptor, required to be non-null. createOutgoing
 * takes its id from a GetIdRequest fired on the context, while the assembler supplies the id when
 * decoding. accept dispatches the message to a StoreDomainMsg$Handler. The package-private class
 * cache and classForName are used by StoreDomainMsg$Assembler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreDomainMsg extends ManagerMsg {

    private final DomainDescriptor descriptor;
    /**
     * Set on first use by the assembler's getMessageClass and reused afterwards.
     */
    static Class storeDomainMsgClass;
    /**
     * Index 1 is returned by getName. Index 0 prefixes the id in getParametersString.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public static StoreDomainMsg createOutgoing(SessionContext context, DomainDescriptor descriptor) {
            // The id comes from firing a GetIdRequest on the same context.
            return new StoreDomainMsg(context,
                new GetIdRequest(context).fire().getId(), descriptor);
    }

    public StoreDomainMsg(SessionContext context, long id, DomainDescriptor descriptor) {
        super(context, id);
        // A null descriptor is rejected here, after the superclass constructor has run.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Concatenates the prefix with the id; for id 3 the result is the prefix followed by 3.
        return strings[0] + id;
    }

    /**
     * A handler of any other type causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((StoreDomainMsg$Handler)handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the ClassNotFoundException as the cause of an unchecked error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Each char is XORed with the key picked by its index modulo 5, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

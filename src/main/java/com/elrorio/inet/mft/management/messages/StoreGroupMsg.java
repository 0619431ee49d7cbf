/*
 * Manager message that carries a domain name and a Group, both checked for null. createOutgoing
 * takes a new id from a GetIdRequest fired on the context, and the assembler passes in the
 * stream's id when decoding. accept dispatches the message to a StoreGroupMsg$Handler. The static
 * class cache and classForName serve StoreGroupMsg$Assembler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreGroupMsg extends ManagerMsg {

    private final String domainName;
    private final Group group;
    /**
     * Filled on first use by StoreGroupMsg$Assembler.getMessageClass.
     */
    static Class groupMsgClass;
    /**
     * Index 0 is returned by getName. Index 1 prefixes the id in getParametersString.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public static StoreGroupMsg createOutgoing(SessionContext context, String domainName, Group group) {
            // Fires a GetIdRequest on the context and uses the returned id.
            return new StoreGroupMsg(context,
                new GetIdRequest(context).fire().getId(), domainName, group);
    }

    public StoreGroupMsg(SessionContext context, long id, String domainName, Group group) {
        super(context, id);
        // A null domain name or group is rejected through Assert, after super has run.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    public String getDomainName() {
        return domainName;
    }

    public Group getGroup() {
        return group;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Concatenates the prefix with the id; for id 40 the result is the prefix followed by 40.
        return strings[1] + id;
    }

    /**
     * A handler that does not implement StoreGroupMsg$Handler causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StoreGroupMsg$Handler)handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as an unchecked error, with the ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // XORs each char with the key for its index modulo 5 and interns the resulting String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

/*
 * Manager message that carries a domain name and a DirectoryMonitor, both required to be non-null.
 * createOutgoing obtains its id from a GetIdRequest fired on the context, while decoding takes the
 * id from the stream through the assembler. accept dispatches the message to a
 * StoreMonitorMsg$Handler. The static class cache and classForName back the assembler's
 * getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreMonitorMsg extends ManagerMsg {

    private final String domainName;
    private final DirectoryMonitor monitor;
    /**
     * Set on first use by StoreMonitorMsg$Assembler.getMessageClass and reused afterwards.
     */
    static Class monitorMsgClass;
    /**
     * Index 0 is returned by getName. Index 1 prefixes the id in getParametersString.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public static StoreMonitorMsg createOutgoing(SessionContext context, String domainName, DirectoryMonitor monitor) {
            // Uses the id returned by firing a GetIdRequest on the same context.
            return new StoreMonitorMsg(context,
                new GetIdRequest(context).fire().getId(), domainName, monitor);
    }

    public StoreMonitorMsg(SessionContext context, long id, String domainName, DirectoryMonitor monitor) {
        super(context, id);
        // A null domain name or monitor is rejected here through Assert, after super has run.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getDomainName() {
        return domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Concatenates the prefix with the id; for id 7 the result is the prefix followed by 7.
        return strings[1] + id;
    }

    /**
     * A handler that does not implement StoreMonitorMsg$Handler causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StoreMonitorMsg$Handler)handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as an unchecked error and keeps the original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // XORs each char with the key chosen by its index modulo 5, then interns the String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

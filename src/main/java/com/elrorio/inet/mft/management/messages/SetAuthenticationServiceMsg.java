/*
 * Management message pairing a domain name with a ServiceDescriptor for an authentication service.
 * createOutgoing takes a fresh id from a GetIdRequest, and the assembler uses the public
 * constructor for incoming messages with an id from the stream. accept sends the message to a
 * SetAuthenticationServiceMsg$Handler. class$ lets the assembler resolve and cache this class
 * through the static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAuthenticationServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;
    // Class reference cached lazily by the assembler
    static Class class$com$elrorio$inet$mft$management$messages$SetAuthenticationServiceMsg;

    /**
     * Fires a GetIdRequest on the given session context and uses the id it returns, so outgoing
     * messages never take an id from the caller.
     */
    public static SetAuthenticationServiceMsg createOutgoing(SessionContext sessionContext, String domainName, ServiceDescriptor descriptor) {
        return new SetAuthenticationServiceMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, descriptor);
    }

    public SetAuthenticationServiceMsg(SessionContext sessionContext, long id, String domainName, ServiceDescriptor descriptor) {
        super(sessionContext, id);
        // Null domain names and descriptors are rejected through Assert.notNull, and this happens
        // after ManagerMsg has already been constructed.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Produces the second cached string followed by the inherited id in decimal, for example
        // the prefix then 7 for id 7.
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * A handler of any other type fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetAuthenticationServiceMsg$Handler) handler).handle(this);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and keeps the original as the cause.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled during static initialization, before any instance can reach getName or
     * getParametersString.
     */
    private static final String[] encodedStrings = {xorDecode(xorChars(""))
            , xorDecode(xorChars(""))};

    /**
     * Only a single-character array is XORed with this class's key; the rest pass through
     * unchanged.
     */
    private static char[] xorChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 60;
        }
        return chars;
    }

    /**
     * Cycles five XOR keys by index mod 5 over the array in place, then interns the result.
     */
    private static String xorDecode(char chars[]) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 22 : (i % 5 == 1 ? 29 : (i % 5 == 2 ? 107 : (i % 5 == 3 ? 27 : 60)))));
        }

        return (new String(chars)).intern();
    }

}

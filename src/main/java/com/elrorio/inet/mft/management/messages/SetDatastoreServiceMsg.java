/*
 * Management message that assigns a ServiceDescriptor for a datastore service to a named domain.
 * Outgoing messages take their id from a GetIdRequest, while SetDatastoreServiceMsg$Assembler
 * creates incoming ones through the public constructor with an id from the stream. accept passes
 * the message to a SetDatastoreServiceMsg$Handler. class$ resolves this class for the assembler's
 * cached lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDatastoreServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;
    // Class reference cached lazily by the assembler
    static Class class$com$elrorio$inet$mft$management$messages$SetDatastoreServiceMsg;

    /**
     * Fires a GetIdRequest on the session context and builds the message with the id it returns.
     */
    public static SetDatastoreServiceMsg createOutgoing(SessionContext sessionContext, String domainName, ServiceDescriptor descriptor) {
        return new SetDatastoreServiceMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, descriptor);
    }

    public SetDatastoreServiceMsg(SessionContext sessionContext, long id, String domainName, ServiceDescriptor descriptor) {
        super(sessionContext, id);
        // Both arguments go through Assert.notNull after the base constructor has run; the
        // descriptor reference is stored as given.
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
        // Returns the second cached string followed by the decimal inherited id, for example the
        // prefix then 12 for id 12.
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * A handler of the wrong type causes a ClassCastException at this cast.
     */
    protected void accept(EventHandler handler) {
        ((SetDatastoreServiceMsg$Handler) handler).handle(this);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled at class load, before any instance can call getName or getParametersString.
     */
    private static final String[] encodedStrings = {xorDecode(xorChars(""))
            , xorDecode(xorChars(""))};

    /**
     * Only a one-character array is XORed here; other arrays are returned unchanged.
     */
    private static char[] xorChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 40;
        }
        return chars;
    }

    /**
     * Applies five rotating XOR keys by index mod 5 in place and returns the interned result.
     */
    private static String xorDecode(char chars[]) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 4 : (i % 5 == 1 ? 14 : (i % 5 == 2 ? 97 : (i % 5 == 3 ? 21 : 40)))));
        }

        return (new String(chars)).intern();
    }

}

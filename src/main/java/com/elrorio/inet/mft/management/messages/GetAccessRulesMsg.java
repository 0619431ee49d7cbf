/*
 * Request message that carries one domain name. It is created in one of two ways: createOutgoing,
 * which first asks the session for a fresh id, or the assembler's restore, which supplies its own
 * id. Dispatch goes through accept, which hands the message to a GetAccessRulesMsg$Handler. The
 * static messageClass field is filled lazily by the assembler through classForName.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetAccessRulesMsg extends ManagerMsg {
    private final String domainName;
    /**
     * Package-private cache of this class object; it stays null until
     * GetAccessRulesMsg$Assembler.getMessageClass fills it on first use.
     */
    static Class messageClass;

    public static GetAccessRulesMsg createOutgoing(SessionContext sessionContext, String domainName) {
        // Fires a GetIdRequest on the same session to get the id before constructing, so the
        // message uses whatever id that request returns.
        return new GetAccessRulesMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName);
    }

    public GetAccessRulesMsg(SessionContext context, long id, String domainName) {
        super(context, id);

        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Produces a label followed by the numeric id; the domain name is left out of this text.
     */
    public String getParametersString() {
        return new StringBuffer()
            .append(strings[1])
            .append(id)
            .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetAccessRulesMsg$Handler) handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException in a NoClassDefFoundError and keeps it as
            // the cause, so callers such as getMessageClass need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

    // Strings are kept masked and unmasked when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here, by XOR with 0x6c; any other length is
        // returned as is.
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Rewrites the array in place, XORing each char with the key for its index modulo 5, so
        // indexes 0 and 5 share a key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Request message with no fields beyond its context and id. It is created either by
 * createOutgoing, which draws a fresh id from the session, or by the assembler's restore. accept
 * routes the message to a GetDefaultConfigurationsMsg$Handler. The static messageClass is set
 * lazily by the assembler through classForName.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDefaultConfigurationsMsg extends ManagerMsg {
    /**
     * Package-private cache of this class object; it stays null until
     * GetDefaultConfigurationsMsg$Assembler.getMessageClass first sets it.
     */
    static Class messageClass;

    public static GetDefaultConfigurationsMsg createOutgoing(SessionContext sessionContext) {
        // Fires a GetIdRequest on the same session so the outgoing message carries the id that
        // request returns.
        return new GetDefaultConfigurationsMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId());
    }

    public GetDefaultConfigurationsMsg(SessionContext context, long id) {
        super(context, id);
    }

    public String getName() {
        return strings[1];
    }

    /**
     * Produces a label followed by the numeric id.
     */
    public String getParametersString() {
        return new StringBuffer()
            .append(strings[0])
            .append(id)
            .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetDefaultConfigurationsMsg$Handler) handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows a failed lookup as NoClassDefFoundError with the original as its cause, so
            // getMessageClass declares no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

    // Strings are kept masked and unmasked when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only an input of exactly one character is changed, by XOR with 0x56.
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char in place with a key chosen by its index modulo 5, then interns the
        // resulting string.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

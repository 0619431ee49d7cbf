/*
 * Request message with no fields besides its context and id. It is created either by
 * createOutgoing, which fetches a fresh id from the session, or by the assembler's restore. accept
 * routes the message to a GetDBDriversMsg$Handler. The static messageClass is filled lazily by the
 * assembler through classForName.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDBDriversMsg extends ManagerMsg {
    /**
     * Package-private cache of this class object, null until
     * GetDBDriversMsg$Assembler.getMessageClass fills it.
     */
    static Class messageClass;

    public static GetDBDriversMsg createOutgoing(SessionContext sessionContext) {
        // Fires a GetIdRequest on the same session to obtain the id for this outgoing message
        // before constructing it.
        return new GetDBDriversMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId());
    }

    public GetDBDriversMsg(SessionContext context, long id) {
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
        ((GetDBDriversMsg$Handler) handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in NoClassDefFoundError with the original kept as its
            // cause, so getMessageClass needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

    // Strings are kept masked and unmasked when the class is loaded.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered, by XOR with 0x38.
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char in place with a key that cycles every five indexes, then interns the
        // resulting string.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

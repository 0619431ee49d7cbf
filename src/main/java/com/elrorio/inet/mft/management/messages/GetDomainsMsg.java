/*
 * Request message with no fields of its own; it carries only the session context and id kept by
 * ManagerMsg. createOutgoing fires a GetIdRequest to get a new id, while the assembler passes in
 * the id it has read. accept casts the generic handler to GetDomainsMsg$Handler and calls it with
 * this message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDomainsMsg
        extends ManagerMsg {

    /**
     * Index 0 is the name and index 1 is the prefix put before the id.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public static GetDomainsMsg createOutgoing(SessionContext sc) {
        // Each call fires a new GetIdRequest and uses the id it returns.
        return new GetDomainsMsg(sc, new GetIdRequest(sc).fire().getId());
    }

    public GetDomainsMsg(SessionContext sc, long id) {
        super(sc, id);
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // With id 7 the result is STRINGS[1] followed by "7".
        return STRINGS[1] + id;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler of another type makes this cast throw a ClassCastException.
        GetDomainsMsg$Handler typedHandler = (GetDomainsMsg$Handler) eventHandler;
        typedHandler.handle(this);
    }

    // Decodes the encoded string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input gets 0x21 here and 35 in decode, a total XOR of 2.
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through 35, 47, 24, 85 and 33 by i % 5; for example i = 6 gives 1, so the
            // key is 47.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

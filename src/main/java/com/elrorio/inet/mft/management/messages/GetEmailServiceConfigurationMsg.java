/*
 * Request message with no fields of its own beyond the session context and id kept by ManagerMsg.
 * createOutgoing gets a fresh id from a GetIdRequest, while the assembler passes in the id it has
 * read. accept casts the generic handler to GetEmailServiceConfigurationMsg$Handler and passes
 * this message to it. getName and getParametersString both take their text from STRINGS.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetEmailServiceConfigurationMsg
        extends ManagerMsg {

    /**
     * Index 1 is the name and index 0 is the prefix put before the id.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public static GetEmailServiceConfigurationMsg createOutgoing(SessionContext sc) {
        // Each call fires a new GetIdRequest and uses the id it returns.
        return new GetEmailServiceConfigurationMsg(sc, new GetIdRequest(sc).fire().getId());
    }

    public GetEmailServiceConfigurationMsg(SessionContext sc, long id) {
        super(sc, id);
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        // With id 12 the result is STRINGS[0] followed by "12".
        return STRINGS[0] + id;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler without this interface makes the cast throw a ClassCastException.
        GetEmailServiceConfigurationMsg$Handler typedHandler = (GetEmailServiceConfigurationMsg$Handler) eventHandler;
        typedHandler.handle(this);
    }

    // Decodes the encoded string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input gets 0x74 here and 115 in decode, a total XOR of 7.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through 115, 122, 9, 124 and 116 by i % 5; for example i = 8 gives 3, so
            // the key is 124.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Request message with no fields of its own beyond the session context and id kept by ManagerMsg.
 * createOutgoing fires a GetIdRequest to get a new id, while the assembler passes in the id it has
 * read from the stream. accept casts the generic handler to
 * GetFailoverServiceConfigurationMsg$Handler and passes this message to it. getName and
 * getParametersString both take their text from STRINGS.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetFailoverServiceConfigurationMsg
        extends ManagerMsg {

    /**
     * Index 0 is the name and index 1 is the prefix put before the id.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public static GetFailoverServiceConfigurationMsg createOutgoing(SessionContext sc) {
        // Each call fires a new GetIdRequest and uses the id it returns.
        return new GetFailoverServiceConfigurationMsg(sc, new GetIdRequest(sc).fire().getId());
    }

    public GetFailoverServiceConfigurationMsg(SessionContext sc, long id) {
        super(sc, id);
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // With id 3 the result is STRINGS[1] followed by "3".
        return STRINGS[1] + id;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler without this interface makes the cast throw a ClassCastException.
        GetFailoverServiceConfigurationMsg$Handler typedHandler = (GetFailoverServiceConfigurationMsg$Handler) eventHandler;
        typedHandler.handle(this);
    }

    // Decodes the encoded string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input gets 0x1e here and 4 in decode, a total XOR of 26.
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through 4, 5, 1, 78 and 30 by i % 5; for example i = 2 gives key 1.
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

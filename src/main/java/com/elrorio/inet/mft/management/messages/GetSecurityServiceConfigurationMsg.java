/*
 * Message with no fields of its own; ManagerMsg holds the session context and id. createOutgoing
 * fires a GetIdRequest on the session to get a new id, and the public constructor serves the
 * assembler's restore. Here strings[1] is the name and strings[0] the parameters prefix, the
 * reverse order from GetManagerConfigurationMsg. accept casts to
 * GetSecurityServiceConfigurationMsg$Handler, so other handlers cause ClassCastException.
 * classForName is package-visible so the assembler can resolve the message class.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

    public static GetSecurityServiceConfigurationMsg createOutgoing(SessionContext sessionContext) {
        GetIdRequest request = new GetIdRequest(sessionContext);
        // Each outgoing message gets its own id from the request.
        return new GetSecurityServiceConfigurationMsg(sessionContext, request.fire().getId());
    }
    public GetSecurityServiceConfigurationMsg(SessionContext sessionContext, long id) {
        super(sessionContext, id);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The decoded prefix is followed by the id, so id 7 appends 7.
        return strings[0] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetSecurityServiceConfigurationMsg$Handler)eventHandler).handle(this);
    }

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Rethrows as NoClassDefFoundError with the ClassNotFoundException kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // A lone character gets 0xa here and 80 in decodeString, a net XOR of 90.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0xa);
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            int key;
            switch (i % 5) {
                // Index 10 wraps to 10 % 5 = 0 and reuses key 80.
                case 0:  key = 80;  break;
                case 1:  key = 117; break;
                case 2:  key = 28;  break;
                case 3:  key = 121; break;
                default: key = 10;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

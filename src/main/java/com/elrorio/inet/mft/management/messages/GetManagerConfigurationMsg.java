/*
 * Message with no fields of its own beyond the session context and id passed to ManagerMsg.
 * createOutgoing fires a GetIdRequest on the session and uses the id it returns, while the
 * assembler's restore calls the public constructor with the id it was given. accept casts the
 * generic handler to GetManagerConfigurationMsg$Handler, so it throws ClassCastException for any
 * handler not implementing that interface. classForName is package-visible so the assembler can
 * resolve classes with it.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetManagerConfigurationMsg extends ManagerMsg {

    public static GetManagerConfigurationMsg createOutgoing(SessionContext sessionContext) {
        GetIdRequest request = new GetIdRequest(sessionContext);
        // A fresh id is taken for each outgoing message; incoming ones keep the id they arrive
        // with.
        return new GetManagerConfigurationMsg(sessionContext, request.fire().getId());
    }
    public GetManagerConfigurationMsg(SessionContext sessionContext, long id) {
        super(sessionContext, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Appends the numeric id to the decoded prefix, so an id of 42 adds the digits 42.
        return strings[1] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetManagerConfigurationMsg$Handler)eventHandler).handle(this);
    }

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Turns the checked ClassNotFoundException into an unchecked error and keeps it as the
            // cause, so the failing lookup still shows in the stack trace.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Net XOR on a lone character is 5 ^ 21 = 16, because decodeString applies key 21 at index
        // 0.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 5);
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // Index 4 gets key 5 and index 5 wraps back to key 21.
        for (int i = 0, j = chars.length; j > i; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 21;  break;
                case 1:  key = 49;  break;
                case 2:  key = 106; break;
                case 3:  key = 116; break;
                default: key = 5;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Message that carries a domain name besides the session context and id held by ManagerMsg.
 * createOutgoing fires a GetIdRequest on the session for a new id, while
 * GetReportsMsg$Assembler.restore calls the constructor with the id and the domain name it read.
 * The constructor rejects a null name through Assert.notNull, so getDomainName returns whatever
 * passed that check, and the assembler writes that value. accept casts the handler to
 * GetReportsMsg$Handler, so handlers of other types raise ClassCastException.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetReportsMsg extends ManagerMsg {

    public static GetReportsMsg createOutgoing(SessionContext sessionContext, String domainName) {
        GetIdRequest request = new GetIdRequest(sessionContext);
        // The id comes from GetIdRequest.fire() before the constructor runs, so an exception from
        // the id request means no message is built.
        return new GetReportsMsg(sessionContext, request.fire().getId(), domainName);
    }
    public GetReportsMsg(SessionContext sessionContext, long id, String domainName) {
        super(sessionContext, id);
        // The check runs before the field is set; store writes this value directly.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Only the id is appended; the domain name does not appear in this string.
        return strings[1] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetReportsMsg$Handler)eventHandler).handle(this);
    }

    private final String domainName;

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Wraps the checked exception as an unchecked error while keeping it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Combined with key 68 at index 0, a lone character is XORed with 0x52 ^ 68 = 22.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x52);
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            int key;
            switch (i % 5) {
                // Index 6 maps to 6 % 5 = 1, giving key 70.
                case 0:  key = 68;  break;
                case 1:  key = 70;  break;
                case 2:  key = 117; break;
                case 3:  key = 120; break;
                default: key = 82;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

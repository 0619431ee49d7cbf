/*
 * Message that carries a domain name besides the session context and id held by ManagerMsg.
 * createOutgoing fires a GetIdRequest for a fresh id. GetStatisticsMsg$Assembler.restore calls the
 * constructor with the id and the name it read from the stream. The constructor asserts the name
 * is not null before storing it, and store writes it back through getDomainName. accept casts the
 * handler to GetStatisticsMsg$Handler, so only handlers implementing it can receive the message.
 * Here strings[1] is the name and strings[0] the parameters prefix.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetStatisticsMsg extends ManagerMsg {

    public static GetStatisticsMsg createOutgoing(SessionContext sessionContext, String domainName) {
        GetIdRequest request = new GetIdRequest(sessionContext);
        // No message exists until the id request returns, so a failure there leaves nothing half
        // built.
        return new GetStatisticsMsg(sessionContext, request.fire().getId(), domainName);
    }
    public GetStatisticsMsg(SessionContext sessionContext, long id, String domainName) {
        super(sessionContext, id);
        // The assertion runs before the field is set, so no instance is built with a null name.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Only the id follows the prefix; the domain name is left out.
        return strings[0] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetStatisticsMsg$Handler)eventHandler).handle(this);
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
            // Keeps the checked exception as the cause of the unchecked error it throws.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Together with key 85 at index 0, a lone character is XORed with 0x4b ^ 85 = 30.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x4b);
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            int key;
            // Index 13 gives 13 % 5 = 3 and thus key 33.
            switch (i % 5) {
                case 0:  key = 85;  break;
                case 1:  key = 62;  break;
                case 2:  key = 46;  break;
                case 3:  key = 33;  break;
                default: key = 75;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

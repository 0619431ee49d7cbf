/*
 * Request message that carries one domain name, which must not be null, along with the session
 * context and id kept by ManagerMsg. createOutgoing gets a fresh id by firing a GetIdRequest
 * before it calls the constructor. The assembler calls the public constructor directly with an id
 * taken from the stream. accept passes the message to a GetDirectoryMonitorsMsg$Handler, casting
 * the generic handler to that type. getName and getParametersString take their text from STRINGS.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetDirectoryMonitorsMsg
        extends ManagerMsg {

    /**
     * Index 1 is the message name and index 0 is the prefix put before the id in the parameters
     * string.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public static GetDirectoryMonitorsMsg createOutgoing(SessionContext sc, String domainName) {
        // Each call fires a new GetIdRequest and uses the id it returns as this message's id.
        return new GetDirectoryMonitorsMsg(sc, new GetIdRequest(sc).fire().getId(), domainName);
    }

    private final String domainName;

    public GetDirectoryMonitorsMsg(SessionContext sc, long id, String domainName) {
        super(sc, id);
        // The name is checked here, at construction, so the assembler's store never writes a null
        // name.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        // The domain name is not part of this string; with id 42 the result is STRINGS[0] followed
        // by "42".
        return STRINGS[0] + id;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler that does not implement GetDirectoryMonitorsMsg$Handler makes this cast throw
        // a ClassCastException.
        GetDirectoryMonitorsMsg$Handler typedHandler = (GetDirectoryMonitorsMsg$Handler) eventHandler;
        typedHandler.handle(this);
    }

    // Decodes the encoded string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 1 here and then with 68 at index 0 in decode, a total
            // XOR of 69.
            chars[0] ^= 1;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through 68, 27, 115, 38 and 1 by i % 5; for example i = 9 gives 4, which
            // falls to the default key 1.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

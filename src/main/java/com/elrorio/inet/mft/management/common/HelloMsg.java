/*
 * Manager greeting message that has no parameters. createIncoming wraps an id that arrived with
 * the message. createOutgoing gets a new id by firing a GetIdRequest on the context, which fails
 * if no handler supplies one. getName returns a fixed name, getParametersString is empty, and
 * accept does nothing, so handlers are never called back for this message.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg {

    public static HelloMsg createIncoming(SessionContext context, long id) {
        return new HelloMsg(context, id);
    }

    public static HelloMsg createOutgoing(SessionContext context) {
        // fire asserts that a handler answered, so getId reads a value that has been set.
        long id = new GetIdRequest(context).fire().getId();
        return new HelloMsg(context, id);
    }

    public HelloMsg(SessionContext context, long id) {
        super(context, id);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // Nothing to list; HelloMsgAssembler also writes no body for this message.
        return "";
    }

    protected void accept(EventHandler handler) {
    }

    private static final String name;
    static {
        name = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String theString) {
        // Fresh char array; only a one-character input gets an extra XOR with a fixed value.
        char ret[] = theString.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 77;
        return ret;
    }

    /**
     * Each char is XORed in place with a key chosen by index mod 5 from five fixed values; the
     * interned String is returned.
     */
    private static String decodeString(char ca[]) {
        int n = ca.length;
        char theChars[] = ca;
        int i = 0;
        while (i < n) {
            char c1 = theChars[i];
            byte b;
            switch (i % 5) {
            case 0: // '\0'
                b = 92;
                break;

            case 1: // '\001'
                b = 57;
                break;

            case 2: // '\002'
                b = 102;
                break;

            case 3: // '\003'
                b = 73;
                break;

            default:
                b = 77;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }
}

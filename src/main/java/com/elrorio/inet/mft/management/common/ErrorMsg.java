/*
 * Manager message that carries an error code and text, with the message id inherited from
 * ManagerMsg. A null code is rejected, while a null message is stored as an empty string, so
 * getMessage never returns null. getParametersString joins id, code and message with fixed
 * separators from texts. accept passes the message to a handler that must implement
 * ErrorMsg.Handler.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String code;
    private final String message;

    //~ Static fields --------------------------------------------------------------------------------------------------

    private static final String[] texts = new String[4];
    static {
        texts[0] = decodeString(decodeChars(""));
        texts[1] = decodeString(decodeChars(""));
        texts[2] = decodeString(decodeChars(""));
        texts[3] = decodeString(decodeChars(""));
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ErrorMsg(SessionContext context, long id, String code, String message) {
        super(context, id);
        Assert.notNull(code);
        this.code = code;
        // Null becomes empty, so getMessage, getParametersString and ErrorMsgAssembler.store never
        // see null.
        this.message = (message == null) ? "" : message;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return texts[0];
    }

    public String getParametersString() {
        // Order is texts[3], id, texts[2], code, texts[1], message; texts[0] is used only by
        // getName.
        return texts[3] + id + texts[2] + code + texts[1] + message;
    }

    /**
     * A handler that does not implement ErrorMsg.Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String theString) {
        // Fresh char array; only a one-character input gets an extra XOR with a fixed value.
        char ret[] = theString.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 81;
        return ret;
    }

    /**
     * XORs each char in place with one of five fixed keys picked by index mod 5 and returns the
     * interned result.
     */
    private static String decodeString(char ca[]) {
        int n = ca.length;
        char theChars[] = ca;
        int i = 0;
        while (i < n) {
            char c1 = theChars[i];
            int b;
            switch (i % 5) {
            case 0:
                b = 29;
                break;
            case 1:
                b = 70;
                break;
            case 2:
                b = 19;
                break;
            case 3:
                b = 23;
                break;
            default:
                b = 81;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }

    //~ Inner Interfaces -----------------------------------------------------------------------------------------------

    public static interface Handler extends EventHandler {

        void handle(ErrorMsg errorMsg);

    }
}

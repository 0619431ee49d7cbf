/*
 * Wraps a request and response as a message whose name and parameter text come from two literals
 * computed at class load. The parameter text ends with getPath(). accept hands the message to a
 * CwdMsg$Handler, and CdupMsg extends this class.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CwdMsg extends WebHttpMsg {

    public CwdMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);

    }

    public String getName() {
        return cwdLiterals[1];
    }

    public String getParametersString() {
        // The prefix literal is joined with getPath(). String concatenation renders a null path as
        // the text null.
        return cwdLiterals[0] + getPath();
    }

    /**
     * The handler must implement CwdMsg$Handler; any other EventHandler fails here with
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((CwdMsg$Handler)eventHandler).handle(this);
    }

    private static final String[] cwdLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index modulo five and XORed in place, so index 5 reuses the key
            // for index 0.
            switch (i % 5) {
                case 0: key = 19; break;
                case 1: key = 74; break;
                case 2: key = 83; break;
                case 3: key = 73; break;
                default: key = 75; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Wraps a request and response as a message whose name and parameter text come from two literals
 * computed at class load. The parameter text ends with getPath(). accept hands the message to a
 * MakeDirMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {

    public MakeDirMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return makeDirLiterals[1];
    }

    public String getParametersString() {
        // The prefix is joined with getPath(), and a null path is rendered as the text null.
        return makeDirLiterals[0] + getPath();
    }

    /**
     * Any handler that is not a MakeDirMsg$Handler fails here with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((MakeDirMsg$Handler)eventHandler).handle(this);
    }

    private static final String[] makeDirLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        // Only one-character input gets this extra XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // The key cycles every five indices and is applied in place, so index 6 uses the key for
        // index 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 66; break;
                case 1: key = 35; break;
                case 2: key = 24; break;
                case 3: key = 34; break;
                default: key = 65; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

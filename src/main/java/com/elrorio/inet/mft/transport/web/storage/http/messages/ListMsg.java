/*
 * Wraps a request and response as a message that reports one fixed name and dispatches to a
 * ListMsg$Handler; RefreshMsg inherits all of this. The class also owns the public static
 * callCount. DeleteMsg, EmailFileMsg and RenameMsg read it, and EmailFileMsg writes it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {

    public ListMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return listName;
    }

    protected void accept(EventHandler eventHandler) {
        ((ListMsg$Handler)eventHandler).handle(this);
    }

    /**
     * Computed once at class initialization through the two helpers below.
     */
    private static final String listName = decodeString(toKeyedChars(""));

    /**
     * Starts at zero and is one value shared by every instance of every class that uses it.
     */
    public static int callCount;

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        // Only single-character input gets this extra XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with the key for its index modulo five.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 110; break;
                case 1: key = 82; break;
                case 2: key = 23; break;
                case 3: key = 44; break;
                default: key = 54; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * A web HTTP message that holds the request and response contexts and passes itself to a
 * SwitchUiMsg$Handler when dispatched. Its name is computed once, when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SwitchUiMsg extends WebHttpMsg {

    /**
     * Built and interned once during class initialisation, so every instance returns the same
     * String object from getName.
     */
    private static final String name = decodeString(toKeyedChars(""));

    /**
     * Declares throws Exception, so callers must handle or rethrow it even though the shown body
     * only delegates to the superclass.
     */
    public SwitchUiMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return name;
    }

    /**
     * The cast means the handler must implement SwitchUiMsg$Handler; any other handler fails with
     * ClassCastException before handle runs.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((SwitchUiMsg$Handler)eventHandler).handle(this);
    }

    /**
     * Changes only a one-character input, XORing it with the key that decodeString uses for index
     * 4; input of any other length is returned unchanged.
     */
    private static char[] toKeyedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '4';
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five key chars chosen by index mod 5, so indexes 0, 5
     * and 10 share a key; interning makes equal results share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char b = chars[i];

            switch (i % 5) {
                case 0:
                    b ^= 'D';
                    break;
                case 1:
                    b ^= '"';
                    break;
                case 2:
                    b ^= 'd';
                    break;
                case 3:
                    b ^= '>';
                    break;
                default:
                    b ^= '4';
                    break;
            }

            chars[i] = b;
        }
        return new String(chars).intern();
    }
}

/*
 * A web HTTP message that wraps request and response contexts and, when accepted, calls an
 * UploadMsg$Handler with itself; its name is resolved once at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadMsg extends WebHttpMsg {

    /**
     * Resolved and interned during static initialisation, so all UploadMsg instances report the
     * identical name object.
     */
    private static final String name = decodeString(toKeyedChars(""));

    /**
     * The throws Exception clause forces callers to catch or declare it, although the shown body
     * only passes both contexts upward.
     */
    public UploadMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return name;
    }

    /**
     * The handler is cast to UploadMsg$Handler; a handler of another type causes
     * ClassCastException instead of a call to handle.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((UploadMsg$Handler)eventHandler).handle(this);
    }

    /**
     * Alters only one-character input, XORing its sole char with the key decodeString applies at
     * index 4; other inputs are returned as is.
     */
    private static char[] toKeyedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ']';
        }
        return chars;
    }

    /**
     * Each char at index i is XORed with the key for i mod 5, so the five keys repeat every five
     * chars; the array is overwritten and the result interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char b = chars[i];

            switch (i % 5) {
                case 0:
                    b ^= '\u0017';
                    break;
                case 1:
                    b ^= ':';
                    break;
                case 2:
                    b ^= '[';
                    break;
                case 3:
                    b ^= '\t';
                    break;
                default:
                    b ^= ']';
                    break;
            }

            chars[i] = b;
        }
        return new String(chars).intern();
    }
}

/*
 * Wraps a request and response as a message that reports one fixed name and sends itself to a
 * PrepareUploadMsg$Handler. It defines no parameter text of its own.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class PrepareUploadMsg extends WebHttpMsg {

    public PrepareUploadMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        // This name is computed once at class initialization.
        return uploadName;
    }

    /**
     * Any handler that is not a PrepareUploadMsg$Handler fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((PrepareUploadMsg$Handler)eventHandler).handle(this);
    }

    private static final String uploadName = decodeString(toKeyedChars(""));

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        // Only single-character input gets this extra XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with the key for its index modulo five.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 89; break;
                case 1: key = 45; break;
                case 2: key = 78; break;
                case 3: key = 70; break;
                default: key = 85; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

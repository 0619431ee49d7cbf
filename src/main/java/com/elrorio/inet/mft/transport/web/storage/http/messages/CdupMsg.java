/*
 * Builds a message that reuses all of CwdMsg but first writes one parameter into the incoming
 * request. The literal array is static and filled at class load, so addParameters can run as the
 * argument of super(...) before any instance exists.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class CdupMsg extends CwdMsg {

    public CdupMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(addParameters(requestContext), responseContext);
    }

    /**
     * Both entries are computed once at class initialization by passing each literal through
     * toKeyedChars and then decodeString; index 1 is used as the parameter key and index 0 as its
     * value.
     */
    private static final String[] cdupLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};
    private static RequestContext addParameters(RequestContext requestContext) {
        // Returns the same RequestContext it was given, not a copy. It must be static because it
        // runs before super(...) has built the instance.
        requestContext.setParameter(cdupLiterals[1], cdupLiterals[0]);
        return requestContext;
    }

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input gets this extra XOR; empty and longer input passes through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five over the index, so index 7 uses the case for 7 % 5 =
            // 2. The XOR changes the given array in place.
            switch (i % 5) {
                case 0: key = 87; break;
                case 1: key = 93; break;
                case 2: key = 64; break;
                case 3: key = 123; break;
                default: key = 120; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes every equal result share one String instance.
        return new String(chars).intern();
    }

}

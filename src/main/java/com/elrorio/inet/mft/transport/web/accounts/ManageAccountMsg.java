/*
 * Event message for the read-only account page, carrying the request and response contexts through
 * AccountMsg. accept casts the handler it is given to ManageAccountMsg$Handler and passes this
 * message to it, which in ManageAccountHandler reaches handle(ManageAccountMsg) once that handler
 * is bound. The name returned by getName is a constant computed once in the static block and
 * shared by every instance.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg {
    
    private static final String NAME;
    
    public ManageAccountMsg(final RequestContext requestCtx, final ResponseContext responseCtx) {
        super(requestCtx, responseCtx);
    }
    
    public String getName() {
        return ManageAccountMsg.NAME;
    }
    
    /**
     * This message has no parameters of its own, so it reports an empty string.
     */
    public String getParametersString() {
        return "";
    }
    
    /**
     * A handler that does not implement ManageAccountMsg$Handler causes a ClassCastException here.
     */
    protected void accept(final EventHandler handler) {
        ((ManageAccountMsg$Handler)handler).handle(this);
    }
    
    // First stage of the string decoding: single characters get an extra XOR
    private static char[] decodeToChars(final String t) {
        // Edits the fresh array from toCharArray, so the input string is unchanged.
        final char[] charArray = t.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= 'f';
        }
        return charArray;
    }
    
    // Second stage: XOR each character with a five-value repeating key
    private static String decodeToString(final char[] enc) {
        // Index 5 wraps to i % 5 = 0 and reuses the case 0 value; the result is interned.
        int i = 0;
        final char[] array = enc;
        while (i < array.length) {
            final char[] array2 = enc;
            final int n = i;
            final char[] array3 = enc;
            final int n2 = i;
            final char c = array3[n2];
            char c2 = 0;
            switch (i % 5) {
                case 0: {
                    c2 = 'o';
                    break;
                }
                case 1: {
                    c2 = 'c';
                    break;
                }
                case 2: {
                    c2 = '\u0017';
                    break;
                }
                case 3: {
                    c2 = 'R';
                    break;
                }
                default: {
                    c2 = 'f';
                    break;
                }
            }
            array2[n] = (char)(c ^ c2);
            ++i;
        }
        return new String(array).intern();
    }
    
    static {
        // Assigned here because the field is final, so getName always returns this one value.
        NAME = decodeToString(decodeToChars(""));
    }
}

/*
 * Wraps a request and response as a message that reads source and destination names from the
 * underlying request. Its parameter text is built from getContext() and the destination.
 * getParametersString increments the shared Event.counter once ListMsg.callCount is non-zero. That
 * counter in turn decides whether EmailFileMsg bumps callCount. accept dispatches to a
 * RenameMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {

    public RenameMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getSource() {
        // Reads through getRequest() rather than through requestContext.getParameter, which the
        // other messages use.
        return requestContext.getRequest().getParameter(OLD_NAME_PARAM);
    }

    public String getDestination() {
        return requestContext.getRequest().getParameter(NEW_NAME_PARAM);
    }

    public String getName() {
        return renameLiterals[2];
    }

    public String getParametersString() {
        int callCount = ListMsg.callCount;
        // The string is built before the counter check, so the returned text does not depend on
        // either counter. A null context or destination prints as null.
        String s = renameLiterals[1] + getContext() + renameLiterals[0] + getDestination();
        // Uses the snapshot taken above. Once callCount is non-zero, each call adds one to
        // Event.counter.
        if (callCount != 0) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }
        return s;
    }

    protected void accept(EventHandler eventHandler) {
        ((RenameMsg$Handler)eventHandler).handle(this);
    }

    /**
     * Both parameter names and the literal array are computed once at class initialization.
     */
    private static final String OLD_NAME_PARAM = decodeString(toKeyedChars(""));
    private static final String NEW_NAME_PARAM = decodeString(toKeyedChars(""));

    private static final String[] renameLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        // Only single-character input gets this extra XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with the key for its index modulo five, and the result
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 16; break;
                case 1: key = 92; break;
                case 2: key = 1; break;
                case 3: key = 22; break;
                default: key = 60; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

/*
 * Wraps a request and response as a message with a fixed name and a parameter string that lists
 * the message's paths after a prefix literal. getParametersString reads the static
 * ListMsg.callCount, which other message classes also read and write. Its output therefore depends
 * on state outside this instance. accept dispatches to a DeleteMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {

    public DeleteMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return deleteLiterals[0];
    }

    public String getParametersString() {
        // The counter is read once into a local, so a change made elsewhere while the loop runs
        // does not alter the loop condition.
        int callCount = ListMsg.callCount;
        StringBuffer path = new StringBuffer(deleteLiterals[1]);
        String[] pathSegments = getPaths();
        // A null path array returns only the prefix. An empty array also returns just the prefix,
        // because the first bounds check breaks out at once.
        if (pathSegments != null) {
            int i = 0;
            // a non-zero shared counter limits the loop to a single pass
            do {
                if (i >= pathSegments.length) {
                    break;
                }
                // The separator goes before every segment except the first. For segments a, b and
                // c the output is the prefix, then a, sep, b, sep, c.
                if (i > 0) {
                    path.append("");
                }
                path.append(pathSegments[i]);
                i++;
            } while (callCount == 0);
        }
        return path.toString();
    }

    /**
     * Any handler that is not a DeleteMsg$Handler fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((DeleteMsg$Handler)eventHandler).handle(this);
    }

    private static final String[] deleteLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 102; break;
                case 1: key = 71; break;
                case 2: key = 55; break;
                case 3: key = 39; break;
                default: key = 27; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

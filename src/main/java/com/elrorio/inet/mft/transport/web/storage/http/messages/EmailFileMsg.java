/*
 * Wraps a request and response as a message whose to, from, subject, body and expiry values are
 * read from request parameters on demand. getDomain walks two levels of enclosing context up from
 * the session. getParametersString lists the paths after a prefix literal. It also reads
 * ListMsg.callCount and Event.counter, and can write ListMsg.callCount, so each call can change
 * what later messages see. accept dispatches to an EmailFileMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {

    public EmailFileMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public Domain getDomain() {
        // The context two levels above the session must be a Domain, or the cast throws
        // ClassCastException. A null session or a null intermediate context throws
        // NullPointerException instead.
        return (Domain) getSession().getEnclosedContext().getEnclosedContext();
    }

    public String getName() {
        return emailLiterals[0];
    }

    public String getToAddress() {
        // This getter and the four after it each read one request parameter per call and cache
        // nothing.
        return requestContext.getParameter(PARAM_TO_ADDRESS);
    }

    public String getFromAddress() {
        return requestContext.getParameter(PARAM_FROM_ADDRESS);
    }

    public String getSubject() {
        return requestContext.getParameter(PARAM_SUBJECT);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getParametersString() {
        // A local snapshot of the shared counter. Both the loop condition and the write-back below
        // use this copy, not the live field.
        int callCount = ListMsg.callCount;
        StringBuffer filesStr = new StringBuffer(emailLiterals[1]);
        String[] paths = getPaths();
        // A null array leaves only the prefix. An empty array also does, because the first bounds
        // check breaks out at once.
        if (paths != null) {
            int i = 0;
            // a non-zero shared counter limits the loop to a single pass
            do {
                if (i >= paths.length) {
                    break;
                }
                if (i > 0) {
                    // The separator goes before every path except the first: a, sep, b, sep, c.
                    filesStr.append("");
                }
                filesStr.append(paths[i]);
                i++;
            } while (callCount == 0);
        }
        String s = filesStr.toString();
        // When Event.counter is non-zero, the snapshot plus one is stored into ListMsg.callCount.
        // A first call that sees callCount 0 therefore sets it to 1, which changes how this method
        // and DeleteMsg build later strings.
        if (Event.counter != 0) {
            callCount++;
            ListMsg.callCount = callCount;
        }
        return s;
    }

    protected void accept(EventHandler eventHandler) {
        ((EmailFileMsg$Handler)eventHandler).handle(this);
    }

    /**
     * Every parameter name here and the literal array below are computed once at class
     * initialization through toKeyedChars and decodeString.
     */
    private static final String PARAM_TO_ADDRESS = decodeString(toKeyedChars(""));
    private static final String PARAM_SUBJECT = decodeString(toKeyedChars(""));
    private static final String PARAM_FROM_ADDRESS = decodeString(toKeyedChars(""));

    private static final String PARAM_MESSAGE = decodeString(toKeyedChars(""));
    private static final String PARAM_EXPIRES = decodeString(toKeyedChars(""));
    private static final String[] emailLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars("")) };

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        // Only single-character input gets this extra XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // The key repeats every five indices and is XORed into the array in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 51; break;
                case 1: key = 63; break;
                case 2: key = 22; break;
                case 3: key = 93; break;
                default: key = 43; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Shared base for the storage HTTP messages: it passes the session, request and response contexts
 * to WebMsg and reads the path request parameter, either one value or all of them. The parameter
 * name is resolved once at class load, and every subclass reports an empty parameters string.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class WebHttpMsg extends WebMsg {

    /**
     * Resolved once at class load; getPath and getPaths both read this same parameter name, so
     * they always agree on which parameter they query.
     */
    public static final String PARAM_PATH = decodeString(toKeyedChars(""));

    protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Variant that also passes a SessionContext to WebMsg, for callers that already hold the
     * session.
     */
    protected WebHttpMsg(SessionContext context, RequestContext requestContext, ResponseContext responseContext) {
        super(context, requestContext, responseContext);
    }

    /**
     * Returns the empty literal regardless of what the request carries.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Returns the single value that requestContext.getParameter yields for the path parameter.
     */
    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    /**
     * Returns every value of the path parameter as an array, for requests that repeat it.
     */
    public String[] getPaths() {
        return requestContext.getParameters(PARAM_PATH);
    }

    /**
     * Only one-character input is changed, by XOR with the key decodeString uses at index 4.
     */
    private static char[] toKeyedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Y';
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its index mod 5, so positions 0 and 5 use the same
     * key, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char b = chars[i];

            switch (i % 5) {
                case 0:
                    b ^= '[';
                    break;
                case 1:
                    b ^= 'm';
                    break;
                case 2:
                    b ^= '\u0012';
                    break;
                case 3:
                    b ^= '=';
                    break;
                default:
                    b ^= 'Y';
                    break;
            }

            chars[i] = b;
        }
        return new String(chars).intern();
    }

}

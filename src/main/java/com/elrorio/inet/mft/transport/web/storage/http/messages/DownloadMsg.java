/*
 * Wraps a request and response as a message that can also take its path from the request URL.
 * getPath prefers the superclass value and falls back to lookupPath only when that value is null.
 * lookupPath URL-decodes the helper's lookup path using a charset literal and keeps the part after
 * the last separator. The UrlPathHelper built in the constructor serves every lookup.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {

    public DownloadMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
        // The helper is built once per message from the raw request and reused by every later
        // lookupPath call.
        pathHelper = new UrlPathHelper(requestContext.getRequest());
    }

    public String getName() {
        return downloadLiterals[1];
    }

    public String getPath() {
        String path = super.getPath();
        // A non-null superclass path always wins, even an empty one. Only null triggers the URL
        // lookup, which can itself return null.
        return path != null ? path : lookupPath();
    }

    public String getParametersString() {
        // This goes through the overridden getPath, so the URL fallback also appears in the
        // parameter text.
        return downloadLiterals[0] + getPath();
    }

    protected void accept(EventHandler eventHandler) {
        ((DownloadMsg$Handler)eventHandler).handle(this);
    }

    private String lookupPath() {
        try {
            // The charset name is the third literal. If that name is unsupported, control reaches
            // the catch and the method returns null.
            String path = URLDecoder.decode(pathHelper.lookupPathForRequest(), downloadLiterals[2]);
            // lastIndexOf returns -1 when the separator is absent, so adding 1 keeps the whole
            // decoded string.
            return path.substring(path.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The field is not final, but only the constructor assigns it.
     */
    private UrlPathHelper pathHelper;

    private static final String[] downloadLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 111; break;
                case 1: key = 23; break;
                case 2: key = 76; break;
                case 3: key = 52; break;
                default: key = 116; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

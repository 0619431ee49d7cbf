/*
 * Wraps a session, request and response as a message that also carries an EventContext. The
 * context is passed to the constructor, stored once and returned by getDomain. getId reads the id
 * from a request parameter on each call, and getParametersString joins a prefix literal with that
 * id. accept dispatches to an EmailFileDownloadMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {

    public EmailFileDownloadMsg(SessionContext sessionContext, RequestContext requestContext, ResponseContext responseContext, EventContext domain) {
        super(sessionContext, requestContext, responseContext);

        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getName() {
        return emailDownloadLiterals[1];
    }

    public String getId() {
        // The id is read from the request on every call and never cached here.
        return requestContext.getParameter(PARAM_ID);
    }

    public EventContext getDomain() {
        return domain;
    }

    public String getParametersString() {
        // A null id is rendered as the text null by string concatenation.
        return emailDownloadLiterals[0] + getId();
    }

    protected void accept(EventHandler eventHandler) {
        ((EmailFileDownloadMsg$Handler) eventHandler).handle(this);
    }

    /**
     * The field is final and set only in the constructor, so the message keeps the same domain for
     * its whole life.
     */
    private final EventContext domain;

    /**
     * Computed once at class initialization, like the literal array below.
     */
    private static final String PARAM_ID = decodeString(toKeyedChars(""));
    private static final String[] emailDownloadLiterals = { decodeString(toKeyedChars("")) , decodeString(toKeyedChars(""))};

    // decodes the obfuscated literals
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 84; break;
                case 1: key = 90; break;
                case 2: key = 116; break;
                case 3: key = 54; break;
                default: key = 117; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

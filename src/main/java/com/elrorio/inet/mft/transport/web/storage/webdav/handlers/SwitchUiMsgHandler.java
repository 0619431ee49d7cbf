/*
 * Switches a logged-in user to another interface by replacing the HTTP session and redirecting
 * with the user's identity. Registration loads the message class named by the second `strings`
 * entry, caches it, sets it as a session option under the first entry and binds this handler. On
 * each message, the auth token is read from the HTTP session under the token class name and the
 * session is invalidated. A fresh session then receives the same token, and a redirect view
 * carries the domain, the user name and two fixed parameter pairs.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg$Handler;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg$Handler {
    /**
     * Message class cache, filled on first registration.
     */
    static Class switchUiMsgClass;
    /**
     * Token class cache, filled on the first switch; its name is the session attribute key for the
     * token.
     */
    static Class authTokenClass;
    
    public void handle(ContextEvent2 evt) {
        SessionContext session = evt.getClient();
        Class optionClass = switchUiMsgClass;
        if(optionClass == null) {
            optionClass = loadClass(strings[1]);
            switchUiMsgClass = optionClass;
        }
        // The first `strings` entry serves both as the option key here and as a redirect parameter
        // value further down.
        session.setOption(strings[0], optionClass);
        
        Class bindClass = switchUiMsgClass;
        if(bindClass == null) {
            bindClass = loadClass(strings[1]);
            switchUiMsgClass = bindClass;
        }
        session.bind(switchUiMsgClass, this);
    }
    
    public void handle(SwitchUiMsg message) {
        Class tokenClass = authTokenClass;
        if(tokenClass == null) {
            // The fifth `strings` entry is the class name whose `getName()` keys the token in the
            // HTTP session.
            tokenClass = loadClass(strings[4]);
            authTokenClass = tokenClass;
        }
        // The token must be read before the invalidation below, because invalidating the session
        // discards its attributes.
        AuthToken token = (AuthToken)message.getRequestContext().getHttpSessionAttribute(tokenClass.getName());
        // After `invalidate`, the following `getSession()` call creates a new session, since the
        // servlet API creates one when none exists.
        message.getRequest().getSession().invalidate();
        // the new session keeps the login, so that the password need not travel in the redirect
        message.getRequest().getSession().setAttribute(tokenClass.getName(), token);
        // The sixth entry is the redirect target, and each `addObject` call adds one named value
        // to the redirect.
        View view = new RedirectView(strings[5]);
        view.addObject(strings[7], token.getDomain());
        view.addObject(strings[8], token.getUsername());
        // The two fixed pairs use entries 2 and 0, then 9 and 3, as name and value.
        view.addObject(strings[2], strings[0]);
        view.addObject(strings[9], strings[3]);
        // The message is marked handled after the redirect has been written.
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    // Short literals carry an extra mask on their first char.
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        // A one-character literal is XORed with 0x2b here and then with 12 in `decodeString`.
        if(cs.length == 1)
            cs[0] ^= 0x2b;
        return cs;
    }
    
    // XORs each char with a key cycling over five values.
    private static String decodeString(char encoded[]) {
        StringBuilder sb = new StringBuilder(encoded.length);
        for(int i = 0; i < encoded.length; i++) {
            char c = encoded[i];
            int key;
            // Positions 0 to 4 use keys 12, 69, 73, 19 and 43, repeating every five characters.
            switch(i % 5) {
            case 0:
                key = 12;
                break;
    
            case 1:
                key = 69;
                break;
    
            case 2:
                key = 73;
                break;
    
            case 3:
                key = 19;
                break;
    
            default:
                key = 43;
                break;
            }
            sb.append((char)(c ^ key));
        }
    
        return sb.toString().intern();
    }
    
    private static final String strings[];
    static {
        // Ten entries, read by index in the two `handle` methods.
        strings = new String[] {decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};
    }

    
}

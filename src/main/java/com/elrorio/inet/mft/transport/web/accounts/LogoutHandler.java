/*
 * Registers itself for logout messages on a session, then carries out logout when such a message
 * arrives. The session event loads a class by the name in keys[2], caches it in logoutMsgClass,
 * stores it as a session option and binds it to this handler. On the message it reads the redirect
 * URL from the session options, then closes the request's session, invalidates the servlet
 * session, renders a redirect and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler implements SessionEventHandler, LogoutMsg$Handler
{

    /**
     * Fallback target used when the session option is missing or rejected by
     * StringTools.isValidString.
     */
    private static final String DEFAULT_URL = "";
    /**
     * Index 0 is the option key for the redirect URL, 1 the option key under which the class is
     * stored, and 2 the class name to load.
     */
    private static final String keys[];
    /**
     * Loaded on first use, with no locking; concurrent first calls may each load it, and
     * Class.forName returns the same class for the same loader.
     */
    static Class logoutMsgClass;

    public void handle(ContextEvent2 contexteven2)
    {
        SessionContext session = contexteven2.getClient();
        // The first call loads and caches the class, so the bind on the next line reuses the
        // cached value.
        session.setOption(keys[1], logoutMsgClass == null ? (logoutMsgClass = classForName(keys[2])) : logoutMsgClass);
        session.bind(logoutMsgClass == null ? (logoutMsgClass = classForName(keys[2])) : logoutMsgClass, this);
    }

    public void handle(LogoutMsg logoutmsg)
    {
        // The URL is read before the session is closed and invalidated below.
        String s = getRedirectUrl(logoutmsg.getSession());
        logoutmsg.getRequestContext().closeSession();
        logoutmsg.getRequest().getSession().invalidate();
        (new RedirectView(s)).render(logoutmsg.getRequest(), logoutmsg.getResponse());
        // Marked handled only after the redirect has been rendered.
        logoutmsg.setHandled();
    }

    private String getRedirectUrl(SessionContext sessioncontext)
    {
        String s = (String)sessioncontext.getOption(keys[0]);
        return StringTools.isValidString(s) ? s : DEFAULT_URL;
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException _ex) {
            // Turns the checked ClassNotFoundException into an Error that keeps the cause, so
            // callers need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character input gets this XOR with 4 first.
        if (ac.length == 1)
        {
            int j = 0;
            int i;
            
                i = ac[j];
           
            ac[j] = (char)(i ^ 4);
        }
        return ac;
    }

    // XORs each char with a 5-value key and returns the interned result.
    private static String decodeString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++)
        {
            int l = ac[i];
            char c = 0;
            // Positions 0 to 4 use keys 'k' (107), '6' (54), 'U' (85), '^' (94) and 4; default is
            // reached only when i % 5 is 4.
            switch(i % 5) {
                case 1: // '\001'
                    c = '6';
                break;
                case 2: // '\002'
                    c = 'U';
                break;
                case 3: // '\003'
                    c = '^';
                break;
                default:
                    c = '\004';
                break;
                case 0: // '\0'
                    c = 'k';
                break;
            }
            ac[i] = (char)(l ^ c);
        }
         return (new String(ac)).intern();
    }

    static
    {
        // Element order sets the key indices used by the handlers.
        String as[] = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
        };
        keys = as;
    }
}

/*
 * Closes the SessionContext stored in an HTTP session when the servlet container destroys that
 * session. The context is found as the session attribute keyed by a class name, which is built
 * from a constant and loaded on first use. Session creation needs no work.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.SessionContext;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebTransportSessionListener implements HttpSessionListener {
    static Class sessionClass;
    private static final String sessionClassName = decodeString(toXorChars(""));

    public WebTransportSessionListener() {}

    public void sessionCreated(HttpSessionEvent httpsessionevent) {
    }

    public void sessionDestroyed(HttpSessionEvent sessionEvent) {
        // A session without that attribute is skipped, so sessions that never received a context
        // are destroyed without error.
        SessionContext sessionContext = (SessionContext) sessionEvent.getSession().getAttribute((sessionClass == null? (sessionClass = loadClass(sessionClassName)): sessionClass).getName());

        if (sessionContext != null)
            sessionContext.close();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x41;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for (int i = 0; i < ac.length; i++) {
            // Uses the same position-modulo-5 XOR as WebRequest but with different keys; a
            // one-char input is first XORed with 0x41.
            ac[i] ^= i % 5 != 0? i % 5 != 1? i % 5 != 2? i % 5 != 3? 65: 78: 124: 97: 21;
        }

        return (new String(ac)).intern();
    }
}

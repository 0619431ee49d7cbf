/*
 * Turns quota-exceeded notifications from a directory monitor into fired trigger events.
 * Construction binds this object to the domain under a class loaded by name. handleQuotaExceeded
 * forwards each event to fireEvent, and destroy unbinds under that same cached class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.QuotaExceededHandler;

public class QuotaExceededTrigger extends AbstractTrigger implements QuotaExceededHandler {

    public QuotaExceededTrigger(com.elrorio.inet.mft.common.Domain domain) {
        super(domain);
        // Registration is part of construction, so a trigger that is never destroyed stays bound
        // to the domain.
        domain.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void destroy() {
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void handleQuotaExceeded(DirectoryMonitorQuotaExceededEvent event) {
        fireEvent(event);
    }

    static Class cachedClass;
private static final String className = decodeChars(toXorChars(""));
/**
 * ClassNotFoundException becomes NoClassDefFoundError with the cause attached; other throwables
 * pass through unchanged via rethrow.
 */
static Class loadClass(String n) {try {try {return Class.forName(n);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError().initCause(e);}} catch (Throwable t) {throw rethrow(t);}}
private static char[] toXorChars(String s){char[] c = s.toCharArray();if (c.length == 1) c[0] ^= 87;return c;}
    // XOR-decodes the class name passed to Class.forName
    private static String decodeChars(char[] c)
{for (int i = 0, l = (c).length; i < (l); i++) {
// Key selection repeats with period five; index 2 uses 112, and so does index 7.
c[i] = (char) (c[i] ^ (i % 5 == 0 ? 29 : (i % 5 == 1 ? 43 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 18 : 87)))));
} return new String(c).intern();}
private static <T extends Throwable> RuntimeException rethrow(Throwable t)throws T{throw (T) t;}
}

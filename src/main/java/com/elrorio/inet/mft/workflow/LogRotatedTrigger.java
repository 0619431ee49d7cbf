/*
 * Passes log-rotated events from the domain on to fireEvent. The object binds itself to the domain
 * in its constructor under a class loaded by name, and it unbinds under that class in destroy.
 * onLogRotated only forwards the event.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogRotatedHandler;

public class LogRotatedTrigger extends AbstractTrigger implements LogRotatedHandler {

    public LogRotatedTrigger(com.elrorio.inet.mft.common.Domain domain) {
        super(domain);
        // The class is resolved here on first construction and then cached, so later instances
        // skip the lookup.
        domain.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void destroy() {
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void onLogRotated(LogRotatedEvent event) {
        fireEvent(event);
    }

    static Class cachedClass;
private static final String className = decodeChars(toXorChars(""));
static Class loadClass(String n) {try {try {return Class.forName(n);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError().initCause(e);}} catch (Throwable t) {throw rethrow(t);}}
/**
 * Only a one-character input is changed, by XOR with 45; inputs of any other length are returned
 * as they are.
 */
private static char[] toXorChars(String s){char[] c = s.toCharArray();if (c.length == 1) c[0] ^= 45;return c;}
    // XOR-decodes the class name passed to Class.forName
    private static String decodeChars(char[] c)
{for (int i = 0, l = (c).length; i < (l); i++) {
c[i] = (char) (c[i] ^ (i % 5 == 0 ? 70 : (i % 5 == 1 ? 16 : (i % 5 == 2 ? 105 : (i % 5 == 3 ? 13 : 45)))));
} return new String(c).intern();}
/**
 * Never returns normally. The unchecked cast to the type parameter lets a checked Throwable be
 * thrown without a throws clause, and the RuntimeException return type lets callers write throw
 * rethrow(t).
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable t)throws T{throw (T) t;}
}

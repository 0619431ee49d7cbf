/*
 * Matches one event class exactly and supplies a trigger for it. isHandledClass compares the
 * argument by identity with a class loaded by name and cached on first use. createAction builds an
 * AccountUpdatedHandler for the given domain, and EventHandlerBase decides when each hook runs.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

public class MonitorTriggerFactory extends EventHandlerBase {

    public MonitorTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isHandledClass(Class eventClass) {
        // The first call loads and caches the class; a failed load propagates from here as
        // NoClassDefFoundError.
        return eventClass == (cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass);
    }

    protected AbstractTrigger createAction(com.elrorio.inet.mft.common.Domain domain) {
        // Each call builds a fresh trigger, and none is cached or shared between domains.
        return new AccountUpdatedHandler(domain);
    }

    static Class cachedClass;
private static final String className = decodeChars(toXorChars(""));
static Class loadClass(String n) {try {try {return Class.forName(n);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError().initCause(e);}} catch (Throwable t) {throw rethrow(t);}}
private static char[] toXorChars(String s){char[] c = s.toCharArray();if (c.length == 1) c[0] ^= 81;return c;}
    // XOR-decodes the class name passed to Class.forName
    private static String decodeChars(char[] c)
{for (int i = 0, l = (c).length; i < (l); i++) {
c[i] = (char) (c[i] ^ (i % 5 == 0 ? 54 : (i % 5 == 1 ? 37 : (i % 5 == 2 ? 113 : (i % 5 == 3 ? 48 : 81)))));
} return new String(c).intern();}
private static <T extends Throwable> RuntimeException rethrow(Throwable t)throws T{throw (T) t;}
}

/*
 * Forwards reply-sent events to the trigger's fireEvent. The trigger binds itself to the domain at
 * construction under a class loaded by name, and it unbinds under that class in destroy. handle
 * passes each event straight through.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.ReplySentEvent;

public class ReplySentTrigger extends AbstractTrigger implements ReplySentEvent.Handler {

    public ReplySentTrigger(com.elrorio.inet.mft.common.Domain domain) {
        super(domain);
        // The class is resolved and cached on first use, then shared by all later instances and by
        // destroy.
        domain.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    public void destroy() {
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
    }

    /**
     * Invoked through ReplySentEvent.Handler once the domain delivers an event to this bound
     * object.
     */
    public void handle(ReplySentEvent event) {
        fireEvent(event);
    }

    static Class cachedClass;
private static final String className = decodeChars(toXorChars(""));
static Class loadClass(String n) {try {try {return Class.forName(n);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError().initCause(e);}} catch (Throwable t) {throw rethrow(t);}}
private static char[] toXorChars(String s){char[] c = s.toCharArray();if (c.length == 1) c[0] ^= 11;return c;}
    // XOR-decodes the class name passed to Class.forName
    private static String decodeChars(char[] c)
{for (int i = 0, l = (c).length; i < (l); i++) {
// Index 9 gives 9 % 5 == 4 and so key 11; index 0 uses 69.
c[i] = (char) (c[i] ^ (i % 5 == 0 ? 69 : (i % 5 == 1 ? 104 : (i % 5 == 2 ? 107 : (i % 5 == 3 ? 80 : 11)))));
} return new String(c).intern();}
private static <T extends Throwable> RuntimeException rethrow(Throwable t)throws T{throw (T) t;}
}

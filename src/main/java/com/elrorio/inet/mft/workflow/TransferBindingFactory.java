/*
 * An event handler that claims one event class, resolved by name and cached, and builds a
 * LogUpdatedTrigger for a domain on request. The two methods override EventHandlerBase hooks:
 * isHandledClass matches the class by identity, and createAction makes the trigger.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class TransferBindingFactory extends EventHandlerBase {

    public TransferBindingFactory(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean isHandledClass(Class eventClass) {
        // Matches only the exact resolved class and not its subclasses; the lookup happens on the
        // first call and the result is cached.
        return eventClass == (cachedEventClass != null ? cachedEventClass : (cachedEventClass = classForName(eventClassName)));
    }

    protected AbstractTrigger createAction(Domain domain) {
        // Returns a new LogUpdatedTrigger on every call; no instance is kept here.
        return new LogUpdatedTrigger(domain);
    }

    static Class cachedEventClass;

    private static final String eventClassName = decodeString(decodeChars(""));

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Flips the char with 127 only for input of length one.
     */
    private static char[] decodeChars(String s) {
        char[] pc = s.toCharArray();
        if (pc.length == 1) {
            pc[0] ^= 127;
        }
        return pc;
    }

    /**
     * XORs each char with a mask chosen by index modulo 5, so index 5 reuses the index-0 mask 54,
     * then interns the result.
     */
    private static String decodeString(char[] pc) {
        for (int i = 0, n = pc.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 127;
                    break;
            }
            pc[i] ^= mask;
        }
        return new String(pc).intern();
    }

}

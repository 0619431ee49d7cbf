/*
 * Plugs one event class into a generic event-handler base: isHandledClass accepts only the class
 * named by lookupName, loaded on first use and cached in targetClass, and createAction builds a
 * ReverseProxyUpdatedListener for the given Domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class LogoutTriggerFactory extends EventHandlerBase {

    /**
     * Null until resolved; shared by all instances so the lookup happens once.
     */
    static Class targetClass;
    // name of the handled event class, decoded when the class loads
    private static final String lookupName = decodeString(decodeChars(""));
    
    public LogoutTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }
    
    @Override
    protected boolean isHandledClass(Class c) {
        // Exact identity match; a lookup that throws leaves targetClass null so a later call
        // retries.
        return c == ((targetClass == null) ? (targetClass = classForName(lookupName)) : targetClass);
    }

    @Override
    protected AbstractTrigger createAction(Domain d) {
        // Returns a new listener per call, holding nothing itself.
        return new ReverseProxyUpdatedListener(d);
    }

    
    /**
     * A missing class surfaces as NoClassDefFoundError with its cause, thrown unchecked via
     * rethrow.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    
    /**
     * Changes only a one-char input, XORing it with 0x51.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            (chars)[(i)] = (char)(((chars)[(i)] ^ 0x51));
        }
        return chars;
    }
    
    /**
     * XORs each char in place by a key cycling on index mod 5: index 6 gives 6 % 5 = 1, key 106.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
    
    // rethrows any throwable without declaring it
    private static <T extends Throwable>RuntimeException rethrow(Throwable e) throws T {
        // Throws the original object through an erased cast; the return type permits throw
        // rethrow(...).
        throw (T) e;
    }
    
}

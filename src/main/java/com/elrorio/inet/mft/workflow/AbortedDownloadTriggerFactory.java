/*
 * Lets a generic event-handler base react to one event class: isHandledClass matches only the
 * class named by lookupName, which is loaded on first use and cached in targetClass, and
 * createAction builds a DomainStartedListener for the given Domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class AbortedDownloadTriggerFactory extends EventHandlerBase {

    /**
     * Null until the first successful lookup, then shared by every instance so Class.forName runs
     * once.
     */
    static Class targetClass;
    // name of the handled event class, decoded when the class loads
    private static final String lookupName = decodeString(decodeChars(""));
    
    public AbortedDownloadTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }
    
    @Override
    protected boolean isHandledClass(Class c) {
        // Identity test, so subclasses of the target class do not match; if loading throws,
        // targetClass stays null and the next call tries again.
        return c == ((targetClass == null) ? (targetClass = classForName(lookupName)) : targetClass);
    }
    
    @Override
    protected AbstractTrigger createAction(Domain d) {
        return new DomainStartedListener(d);
    }

    
    /**
     * A missing class becomes NoClassDefFoundError with the original exception as cause, passed
     * out unchecked by rethrow.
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
     * Only a one-char input is changed, XORed with 0x31; other lengths pass through.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            (chars)[(i)] = (char)(((chars)[(i)] ^ 0x31));
        }
        return chars;
    }
    
    /**
     * Each char is XORed in place with a key that cycles by index mod 5: index 7 gives 7 % 5 = 2,
     * key 15.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }


    // rethrows any throwable without declaring it
    private static <T extends Throwable>RuntimeException rethrow(Throwable e) throws T {
        // The erased cast throws the same object; the return type only lets callers write throw
        // rethrow(...).
        throw (T) e;
    }
    
}

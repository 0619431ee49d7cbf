/*
 * Registers on a Domain for one event class and relays each password-changed event to this
 * object's triggers. The class named by lookupName is loaded once into targetClass; the
 * constructor binds with it and destroy must be called to unbind with the same class, while handle
 * hands each event to fireEvent, which copies the trigger list and dispatches on a new thread.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent$Handler;

public class UserPasswordChangedTrigger extends AbstractTrigger implements UserPasswordChangedEvent$Handler {
    
    static Class targetClass;
    // name of the bound event class, decoded when the class loads
    private static final String lookupName = decodeChars(xorChars(""));

    public UserPasswordChangedTrigger(Domain domain) {
        super(domain);
        // Runs after super stored the domain; if resolving the class throws, no binding exists.
        domain.bind(((targetClass == null) ? (targetClass = classForName(lookupName)) : targetClass), this);
    }
    
    public void destroy() {
        // Uses the class cached by the constructor so the unbind matches.
        domain.unbind(((targetClass == null) ? (targetClass = classForName(lookupName)) : targetClass), this);
    }
    
    public void handle(UserPasswordChangedEvent e) {
        // Returns once the dispatch thread starts, not when triggers finish.
        fireEvent(e);
    }

    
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
    
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            (chars)[(i)] = (char)(((chars)[(i)] ^ 0x43));
        }
        return chars;
    }
    
    /**
     * Key cycles by index mod 5: index 7 gives 7 % 5 = 2, key 55.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
    
    // rethrows any throwable without declaring it
    private static <T extends Throwable>RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
    
}

/*
 * Subscribes to one event class on a Domain and forwards each logout event to the triggers held by
 * AbstractTrigger. The class is resolved from lookupName and cached in targetClass; the
 * constructor binds this object with it and destroy unbinds with the same class, while handle
 * passes events to fireEvent for dispatch on a new thread.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;

public class UserLogoutTrigger extends AbstractTrigger implements UserLogoutEvent$Handler {
    
    static Class targetClass;
    // name of the bound event class, decoded when the class loads
    private static final String lookupName = decodeChars(xorChars(""));
    
    public UserLogoutTrigger(Domain domain) {
        super(domain);
        // super has stored domain first; a failed class lookup aborts construction with nothing
        // bound.
        domain.bind(((targetClass == null) ? (targetClass = classForName(lookupName)) : targetClass), this);
    }
    
    public void destroy() {
        // Unbinds with the cached class, matching the constructor's bind.
        domain.unbind(((targetClass == null) ? (targetClass = classForName(lookupName)) : targetClass), this);
    }
    
    public void handle(UserLogoutEvent e) {
        // Returns after starting the dispatch thread; triggers run there.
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
            (chars)[(i)] = (char)(((chars)[(i)] ^ 0x41));
        }
        return chars;
    }
    
    /**
     * Keys repeat every five chars: index 8 gives 8 % 5 = 3, key 49.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 65;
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

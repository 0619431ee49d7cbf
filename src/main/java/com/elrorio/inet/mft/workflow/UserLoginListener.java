/*
 * Relays UserLoginEvent notifications from a Domain into AbstractTrigger.fireEvent. The
 * constructor binds this listener to the event class named by eventName, handle forwards each
 * event unchanged, and destroy removes the binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;

public class UserLoginListener extends AbstractTrigger
implements UserLoginEvent.Handler {

    /**
     * Cached on first use so the constructor and destroy bind and unbind the same class.
     */
    static Class userLoginEventClass;
    private static final String eventName = decodeString(xorKeyChars(""));

    public UserLoginListener(Domain domain) {
        super(domain);
        // Relies on the domain field that super(domain) sets.
        this.domain.bind(userLoginEventClass == null ? (userLoginEventClass = UserLoginListener.loadClass(eventName)) :
                    userLoginEventClass, this);
    }

    public void destroy() {
        // Removes only this instance's binding.
        domain.unbind(userLoginEventClass == null ? (userLoginEventClass = UserLoginListener.loadClass(eventName)) :
                      userLoginEventClass, this);
    }

    public void handle(UserLoginEvent event) {
        // No filtering: every delivered event is fired.
        fireEvent(event);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached.
     */
    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XOR in place with masks 90, 13, 32, 17 and 119 by index modulo 5; for example, index 8 gives
     * 8 % 5 = 3 and mask 17.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 90;
                    break;
                }
                case 1: {
                    mask = 13;
                    break;
                }
                case 2: {
                    mask = 32;
                    break;
                }
                case 3: {
                    mask = 17;
                    break;
                }
                default: {
                    mask = 119;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char input is XORed with 0x77 first.
     */
    private static char[] xorKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x77);
        }
        return chars;
    }

}

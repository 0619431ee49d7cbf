/*
 * Relays UserDisconnectEvent notifications from a Domain into AbstractTrigger.fireEvent. The
 * constructor binds this listener to the event class named by eventName, handle forwards each
 * event unchanged, and destroy removes the binding. Events keep arriving until destroy is called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;

public class UserDisconnectListener extends AbstractTrigger
implements UserDisconnectEvent.Handler {

    /**
     * Cached on first use so the constructor and destroy bind and unbind the same class.
     */
    static Class userDisconnectEventClass;
    private static final String eventName = decodeString(xorKeyChars(""));

    public UserDisconnectListener(Domain domain) {
        super(domain);
        // Relies on the domain field that super(domain) sets.
        this.domain.bind(userDisconnectEventClass == null ? (userDisconnectEventClass = UserDisconnectListener.loadClass(eventName)) :
                    userDisconnectEventClass, this);
    }

    public void destroy() {
        // Removes only this instance's binding.
        domain.unbind(userDisconnectEventClass == null ? (userDisconnectEventClass = UserDisconnectListener.loadClass(eventName)) :
                      userDisconnectEventClass, this);
    }

    public void handle(UserDisconnectEvent event) {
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
     * XOR in place with masks 57, 59, 84, 87 and 97 by index modulo 5; for example, index 5 wraps
     * to 0 and uses 57.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 57;
                    break;
                }
                case 1: {
                    mask = 59;
                    break;
                }
                case 2: {
                    mask = 84;
                    break;
                }
                case 3: {
                    mask = 87;
                    break;
                }
                default: {
                    mask = 97;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char input is XORed with 0x61 first.
     */
    private static char[] xorKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x61);
        }
        return chars;
    }

}

/*
 * Binds each instance to a Domain under a runtime-resolved Class and forwards every current-time
 * callback to the trigger's fireEvent. toCharKey and decodeString build the class name in static
 * init. loadClass resolves it once and stores it in the static cachedClass, which the constructor
 * and destroy both read, so registration and removal use one Class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.Event;

public class CurrentTimeHandler extends AbstractTrigger implements CurrentTimeListener {
    private static final String classNameKey = decodeString(toCharKey(""));

    public CurrentTimeHandler(Domain domain) {
        super(domain);
        // The Class is loaded on the first construction and cached for later instances and
        // destroy.
        this.domain.bind(cachedClass == null ? (cachedClass = loadClass(classNameKey)) : cachedClass, this);
    }

    public void destroy() {
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(classNameKey)) : cachedClass, this);
    }

    public void handle(CurrentTimeEvent event) {
        // The cast lets the callback argument reach the Event-typed fireEvent of AbstractTrigger.
        fireEvent((Event) event);
    }

    static Class loadClass(String classNameKey) {
        try {
            // Loads and initializes through this class's loader; a missing class is reported as
            // NoClassDefFoundError with the lookup failure as its cause.
            return Class.forName(classNameKey);
        } catch (ClassNotFoundException cause) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(cause));
        }
    }

    static private char[] toCharKey(String stringKey) {
        char[] charKey = stringKey.toCharArray();

        // Only exactly one char is altered.
        if (charKey.length != 1) {
            return charKey;
        }

        // decodeString XORs index 0 with 0x26 after this, so the net change is 0x71 ^ 0x26 = 0x57.
        charKey[0] ^= 0x71;
        return charKey;
    }

    // XOR-decodes the class name constant
    static private String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Changes the array in place; index 5 wraps back to key 0x26.
            chars[i] ^= getKeyChar(i);
        }
        return new String(chars).intern();
    }

    static private char getKeyChar(int i) {
        switch (i % 5) {
        case 0:
            return (char) 0x26;
        case 1:
            return (char) 0x58;
        case 2:
            return (char) 0x31;
        case 3:
            return (char) 0x17;
        default:
            return (char) 0x71;
        }
    }

    /**
     * Always throws t; T is inferred, so no checked-exception declaration is needed where it is
     * called.
     */
    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Stays null until the constructor or destroy first needs it, then is shared by all instances.
     */
    static Class cachedClass;

}

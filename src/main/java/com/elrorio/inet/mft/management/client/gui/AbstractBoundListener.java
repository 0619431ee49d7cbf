/*
 * Base for listeners that register themselves with an event context as soon as they are built. The
 * constructor checks the context, keeps it for subclasses, and binds the new instance to an event
 * class. That class is loaded by name once and cached in a static field shared by every subclass,
 * and its name comes from the decoding helpers at the bottom.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A listener that binds itself to the given {@link EventContext} on construction.
 */
public abstract class AbstractBoundListener implements ServiceEventHandler {

    protected final EventContext eventContext;
    /**
     * Filled lazily by the first constructor call and reused by all later instances.
     */
    static Class eventClass;
    public static int instanceCount;

    private static final String className = decode(unmask("")); //NON-NLS


    protected AbstractBoundListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Assigning inside the conditional loads the class only while the cache is empty, so later
        // instances bind straight to the cached class.
        this.eventContext.bind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Wraps the checked lookup failure in an Error so constructors and static initialisers
            // need no throws clause, while initCause keeps the original exception in the stack
            // trace.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result so that equal constants share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

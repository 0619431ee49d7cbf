/*
 * Binds each subclass instance to its event context as a handler for a single class. That class is
 * loaded by name on first construction and cached in a static field for later instances. Its name
 * is decoded while the class is initialized, so it is available before any constructor runs. The
 * context must be non-null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class EventBoundBase
        implements ServiceEventHandler4 {

    private final EventContext context;

    protected EventBoundBase(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The first instance loads and caches the class, and later instances reuse boundClass
        // without a lookup.
        this.context.bind(boundClass == null ?
                (boundClass = loadClass(boundClassName)) :
                boundClass, this);
    }

    /**
     * A missing class becomes a NoClassDefFoundError whose cause is the ClassNotFoundException, so
     * the constructor declares no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Embedded strings are stored XOR-scrambled and restored on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    /**
     * Keys repeat every five characters; for example, index 6 gives 6 % 5 = 1 and uses the second
     * key. The decoded string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class boundClass;
    public static boolean flowFlag;
    /**
     * Static fields initialize in declaration order, so this is set before any constructor can
     * read it.
     */
    private static final String boundClassName = decode(toChars(""));
}

/*
 * Registers each subclass instance with an event context as a handler for three classes, and
 * offers a helper that reads key pair aliases from the context's keystore options. Each class is
 * resolved by name from the static string table on first use and cached in a static field, so
 * later instances reuse the same Class objects. The constructor needs a non-null context and binds
 * in the order strings[1], strings[0], strings[2]. Alias lookup failures are reported as an error
 * event instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public abstract class BindingBase
        implements ServiceEventHandler3, DataEventHandler, ResourceEventHandler2 {

    protected final EventContext context;

    protected BindingBase(EventContext context) {
        // The context must be non-null: the handler bindings below and getAliases2 both go through
        // it.
        Assert.notNull(context);
        this.context = context;

        this.context.bind(firstBoundClass == null ?
                (firstBoundClass = loadClass(strings[1])) :
                firstBoundClass, this);
        this.context.bind(secondBoundClass == null ?
                (secondBoundClass = loadClass(strings[0])) :
                secondBoundClass, this);
        this.context.bind(thirdBoundClass == null ?
                (thirdBoundClass = loadClass(strings[2])) :
                thirdBoundClass, this);
    }

    /**
     * Any Throwable from loading the options or reading the key pair map, errors included, is
     * fired as an error event on this context with flag true and turned into an empty array, so
     * the caller gets no aliases instead of an exception.
     */
    protected String[] getAliases2() {
        try {
            return KeyStoreOptions.load(context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new String[0];
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need not declare a checked exception; Class.forName also initializes the
     * loaded class.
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
        // toCharArray gives a fresh array, which decode then changes in place; only a
        // one-character string gets this extra XOR, and longer or empty ones pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /**
     * The key cycles through five values by position modulo 5; for example, index 7 gives 7 % 5 =
     * 2 and uses the third key. The result is interned, so equal decoded strings share one
     * instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Lazily filled caches of the three bound classes, shared by all instances and set by the
     * first constructor that needs them.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    public static int flowCounter;
    /**
     * Class names read by the constructor; filled in the static initializer, so they are ready
     * before any instance is built.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
    }
}

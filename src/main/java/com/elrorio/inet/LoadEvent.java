/*
 * Parameterless command whose name comes from a static string built at class load; accept casts
 * the handler to OutputListener and calls onRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class LoadEvent extends Command {
    static Class cachedClass;
    private static final String name = decrypt(toXorChars(""));

    public LoadEvent(SessionContext ctx) {
        super(ctx);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // Always empty, as the event carries nothing beyond its context.
        return "";
    }

    protected void accept(EventHandler handler) {
        ((OutputListener) handler).onRequest(this);
    }

    /**
     * Resolves a class by name, converting ClassNotFoundException to NoClassDefFoundError with the
     * cause kept.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 91;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 and interns the result.
     */
    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 81 : i % 5 == 1 ? 122 : i % 5 == 2 ? 40 : i % 5 == 3 ? 71 : 91);
        }
        return new String(tmp).intern();
    }
}

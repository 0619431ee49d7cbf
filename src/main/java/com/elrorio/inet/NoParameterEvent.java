/*
 * A command with a fixed name and no parameters, so getParametersString returns an empty string,
 * and accept dispatches it to a ResponseEventHandler9. The static loadClass and sneakyThrow
 * helpers turn a class name into a Class. A missing class is reported as NoClassDefFoundError
 * without needing a checked throws clause.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class NoParameterEvent extends Command {
    /**
     * Computed once during class initialisation; getName returns this same interned instance each
     * time.
     */
    private static final String NAME = xorDecode(toXorChars(""));
    static Class loadedClass;

    public NoParameterEvent(SessionContext sessionContext) {
        super(sessionContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The cast throws ClassCastException if the handler passed in is not a ResponseEventHandler9.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResponseEventHandler9) eventHandler).handleResponse(this);
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 67);
        }
        return chars;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 67 : 22 : 118 : 127 : 32;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

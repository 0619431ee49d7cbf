/*
 * Serializer whose handled type is a class resolved by name on the first getType call and then
 * kept in a static field. Its write method checks that the command matches that type and emits no
 * bytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

public final class CachedClassLoader extends AbstractSerializer {

    static Class cachedClass;
    private static final String className = fromXorChars(toXorChars(""));

    public Class getType() {
        // The lazy load is unsynchronized, so concurrent first calls may each call
        // loadClassByName, but both store the same resolved class.
        return cachedClass == null ? (cachedClass = loadClassByName(className)) : cachedClass;
    }

    public void write(Command command, TransferSession fileTransfer) throws IOException {
        checkType(command);
    }

    static Class loadClassByName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error and keeps the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'y');
        }
        return chars;
    }

    /**
     * XORs the array in place with a five-entry key chosen by index mod 5, then interns the
     * result.
     */
    private static String fromXorChars(char[] chars) {
        char[] decoded = chars;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ ((i % 5 == 0) ? '\'' : ((i % 5 == 1) ? '\"' : ((i % 5 == 2) ? 'y' : ((i % 5 == 3) ? ':' : 'y')))));
        }
        return new String(decoded).intern();
    }
}

/*
 * Supplies a fixed key pair to the session. initialize registers this object in the context under
 * a class that is resolved by name on first use. Each later onKeyPair callback puts the stored
 * pair into the event, and the same pair is given every time. Construction fails unless the pair
 * and both its halves are non-null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

public class KeyPairAuthenticator implements ConnectionListener2, KeyPairEventHandler {
    private final KeyPair keyPair;

    public KeyPairAuthenticator(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    public boolean initialize(SessionContext context) {
        // The Class is resolved only the first time and reused from cachedClass afterwards;
        // initialize always reports success.
        context.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
        return true;
    }

    public void onKeyPair(KeyPairEvent event) {
        event.setKeyPair(keyPair);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as cause, then
     * rethrows any Throwable through rethrow, so the method declares no checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static Class cachedClass;
    private static final String className;

    /**
     * The unchecked cast to T lets a checked Throwable leave without a throws clause; the declared
     * RuntimeException is never returned and only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x60);
        }
        return value;
    }

    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x43;
                    break;
                case 1:
                    longKey = 0x1E;
                    break;
                case 2:
                    longKey = 0x7E;
                    break;
                case 3:
                    longKey = 0x5C;
                    break;
                default:
                    longKey = 0x60;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        className = decodeString(decodeChars(""));
    }
}
